package net.soldavia.handwrite.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionsHandler {

    /**
     * True when the app may write its storage folder. The manifest asks for WRITE_EXTERNAL_STORAGE
     * up to API 28 only; later versions let the app write its own external folder without it.
     * Otherwise the permission is requested with the given code (the answer comes to the activity's
     * onRequestPermissionsResult) and false is returned.
     */
    public static boolean testForWritePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
