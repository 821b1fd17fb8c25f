/*
 * Wraps ActivityCompat permission checks and an API-level test for runtime permissions.
 */
package com.selmeria.popkorn.gujarati.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class AppUtilPermission {

    /**
     * Returns true when write-storage permission is not yet granted, so a true result means the
     * permission is still missing.
     */
    public static final boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permission != PackageManager.PERMISSION_GRANTED;
    }

    public static final boolean verifyStoragePermissions(Activity activity, String permissionString) {
        // Check if we have the given permission
        int permission = ActivityCompat.checkSelfPermission(activity, permissionString);

        return permission != PackageManager.PERMISSION_GRANTED;
    }


    /**
     * True on API 23 and later, the levels above LOLLIPOP_MR1 where dangerous permissions are
     * granted at runtime.
     */
    public static final boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
}
