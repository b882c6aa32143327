package com.raltalin.lamusica.ui20.fragment.permissions

import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R

/**
 * The onboarding's location page in PermissionsPagerAdapter: it asks for the location
 * (PermissionFragment's continue button requests it).
 */
class LocationPermissionFragment : Fragment(R.layout.permission_location_page) {
    companion object {
        fun newInstance() = LocationPermissionFragment()
    }
}
