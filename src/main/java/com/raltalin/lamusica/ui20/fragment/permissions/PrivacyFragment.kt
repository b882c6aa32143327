package com.raltalin.lamusica.ui20.fragment.permissions

import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R

/**
 * The onboarding's privacy page in PermissionsPagerAdapter: it tells the user where to change
 * what they share.
 */
class PrivacyFragment : Fragment(R.layout.permission_privacy_page) {
    companion object {
        fun newInstance() = PrivacyFragment()
    }
}
