package com.raltalin.lamusica.ui20.fragment.permissions

import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R

/**
 * The onboarding's tracking page in PermissionsPagerAdapter: it tells how the user's data is used
 * (PermissionFragment asks about it where CCPA applies).
 */
class TrackingFragment : Fragment(R.layout.permission_tracking_page) {
    companion object {
        fun newInstance() = TrackingFragment()
    }
}
