/*
 * Lazily created singleton that stores and reads string values by key in the private
 * "APPLICATION_SP" preferences file.
 */
package com.mivador.happygrowup.framework.spfs;

import android.content.SharedPreferences;

import com.norrarex.MainApplication;

public class SharedPrefHelper {

    private static SharedPrefHelper sharedPrefHelper = null;
    private static SharedPreferences sharedPreferences;

    /**
     * synchronized makes the null check and the creation atomic, so only one instance and one
     * preferences lookup are made.
     */
    public static synchronized SharedPrefHelper getInstance() {
        if (sharedPrefHelper == null) {
            sharedPrefHelper = new SharedPrefHelper();
        }
        return sharedPrefHelper;
    }

    private SharedPrefHelper() {
        // Mode 0 is Context.MODE_PRIVATE; the result goes into a static field on first
        // construction.
        sharedPreferences = MainApplication.getInstance().getSharedPreferences(SP_FILE_NAME, 0);
    }

    private static final String LATITUDE = "LATITUDE";

    private static final String LONGITUDE = "LONGITUDE";

    private static final String SP_FILE_NAME = "APPLICATION_SP";
    //存储APP闪屏图片
    public static final String app_pic = "app_pic";

    private static final String headerData = "headerData";

    private static final String homeData = "homeData";

    public void setValue(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public String getValue(String key) {
        // Missing keys return "" rather than null.
        return sharedPreferences.getString(key, "");
    }

}
