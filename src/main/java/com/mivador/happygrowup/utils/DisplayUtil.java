/*
 * Reads the display height in raw pixels, not dp, from the context's resources.
 */
package com.mivador.happygrowup.utils;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
