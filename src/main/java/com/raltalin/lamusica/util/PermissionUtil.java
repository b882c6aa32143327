package com.raltalin.lamusica.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * A class with helpful methods to manage the permissions of API 23++
 */

public class PermissionUtil {

    /**
     * Request code for location permission request.
     * A request code to check later in {@link Activity#onRequestPermissionsResult}
     */
    public static final int REQ_CODE_PERM_LOCATION_DIGBY_SETUP = 01;
    /**
     * Codes must be distinct from other request codes handled in the same
     * onRequestPermissionsResult.
     */
    public static final int REQ_CODE_PERM_READ_CONTACTS = 02;

    /**
     * Request the permissions from the fragment if it is added
     * (the callback is received at same fragment)
     *
     * @param fragment to request the permissions
     * @param requestCode a callback code
     * @param permissions to request
     */
    public static void request(Fragment fragment, int requestCode, String... permissions) {

        // Requesting from a fragment that is not added would fail, so the call is skipped and no
        // callback follows.
        if(fragment !=null && fragment.isAdded()){
            fragment.requestPermissions(permissions, requestCode);
        }

    }

    /**
     * Request the permission for call {@link Activity#onRequestPermissionsResult}
     * or call it directly as granted if it already has the permission
     *
     * @param activity to request the permission (the callback is received at same activity)
     * @param permission to request
     * @param requestCode a callback code
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void request(Activity activity, String permission, int requestCode) {

        // A null activity gets neither a request nor a callback.
        if (activity != null &&  ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        } else if (activity != null) {
            // When already granted, the result callback is invoked directly with a granted result
            // so callers handle both paths in one place.
            activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
