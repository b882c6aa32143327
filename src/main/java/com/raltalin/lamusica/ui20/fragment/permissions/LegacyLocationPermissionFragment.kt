/*
 * Inflates the location permission screen and wires its two controls. The allow button asks
 * PermissionUtil to request fine location for the hosting activity with request code 2044. The
 * deny text hands control back to the host's loadAppConfig. The fragment handles no permission
 * result itself.
 */
package com.raltalin.lamusica.ui20.fragment.permissions

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.StartActivityV2
import com.raltalin.lamusica.util20.PermissionUtil

class LegacyLocationPermissionFragment : Fragment(){

    private val LAMUSICA_PERMISSION_REQUEST_CODE = 2044
    private lateinit var permissionAllow: Button
    private lateinit var permissionDeny: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_location_permission, container, false)

        permissionAllow = view.findViewById(R.id.permission_btn_allow)
        permissionDeny = view.findViewById(R.id.permission_txt_deny)

        permissionAllow.setOnClickListener {
            // The cast assumes the host is an AppCompatActivity; any other host throws
            // ClassCastException when the button is tapped.
            PermissionUtil.request(
                activity = activity as AppCompatActivity,
                permission = Manifest.permission.ACCESS_FINE_LOCATION,
                requestCode = LAMUSICA_PERMISSION_REQUEST_CODE
            )
        }
        // Declining skips the request entirely; this cast likewise needs StartActivityV2 as host.
        permissionDeny.setOnClickListener {
            (activity as StartActivityV2).loadAppConfig()
        }

        return view
    }
}
