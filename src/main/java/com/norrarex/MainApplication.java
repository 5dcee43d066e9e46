/*
 * Application class for the React Native app. It records itself as a static instance and supplies
 * a React Native host whose one package adds the CalendarManager native module. At startup it also
 * registers for Umeng push, and it keeps the device token in GlobalConstants once registration
 * succeeds.
 */
package com.norrarex;

import android.app.Application;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.mivador.happygrowup.GlobalConstants;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Null until onCreate runs.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // A single anonymous package that registers one native module.
            return Collections.<ReactPackage>singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                    // A new module is built for each React context passed in.
                    return Collections.<NativeModule>singletonList(new CalendarManager(reactContext));
                }
            });
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 注册推送，保存devicetoken
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Registration answers asynchronously; this class sets DeviceToken only here.
                GlobalConstants.DeviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                // Failure only logs both values; nothing here retries.
                Log.e("MainApplication", "push register failed: " + s + " " + s1);
            }
        });
    }
}
