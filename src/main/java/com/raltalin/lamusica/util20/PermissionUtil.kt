/*
 * Checks the fine-location permission and requests runtime permissions from an activity or a
 * fragment. The single-permission request variants ask the system only when the permission is not
 * yet granted. Otherwise they call the host's onRequestPermissionsResult directly with a granted
 * result, so one result handler covers both cases.
 */
package com.raltalin.lamusica.util20

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtil {
    /**
     * Check if fine location permission granted
     */
    fun locationPermissionGranted(activity: Activity?): Boolean {
        // The activity must not be null, because the !! throws a NullPointerException.
        return ContextCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request multiple permissions from fragment
     */
    fun request(
        fragment: Fragment?, requestCode: Int,
        vararg permissions: String
    ) {
        // A null fragment, or one not attached to an activity, makes this call do nothing.
        if (fragment != null && fragment.isAdded) {
            fragment.requestPermissions(permissions, requestCode)
        }
    }

    /**
     * Request permission from activity
     */
    fun request(
        activity: AppCompatActivity?, permission: String,
        requestCode: Int
    ) {
        if (activity != null
            && ContextCompat.checkSelfPermission(
                activity,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        } else {
            // This branch also runs when activity is null, and there the safe call makes it do
            // nothing.
            activity?.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
    }

    /**
     * Request permission from fragment
     */
    fun request(
        fragment: Fragment?, context: Context, permission: String,
        requestCode: Int
    ) {
        // Permission state is read from the given context, not from the fragment.
        if (fragment != null
            && ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            fragment.requestPermissions(arrayOf(permission), requestCode)
        } else {
            fragment?.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
    }
}
