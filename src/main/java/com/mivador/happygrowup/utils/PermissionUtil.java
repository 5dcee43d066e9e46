/*
 * Requests the storage read and write permissions when write access is not yet granted.
 */
package com.mivador.happygrowup.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * The activity's onRequestPermissionsResult receives this code for this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 没有存储读写权限时申请 */
    public static void verifyStoragePermissions(Activity activity) {
        // Only write access is checked, but both permissions are requested. The answer comes
        // later, so access is not yet known when this method returns.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
