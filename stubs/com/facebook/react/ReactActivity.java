/*
 * Stand-in for React Native's ReactActivity (the host program; no JavaScript engine here). When the
 * screen is created, the host builds the native modules from the packages the application hands it,
 * with this screen as the current activity.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().createNativeModules(this);
    }
}
