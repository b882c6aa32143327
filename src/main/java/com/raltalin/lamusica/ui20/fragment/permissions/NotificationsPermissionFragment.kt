package com.raltalin.lamusica.ui20.fragment.permissions

import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R

/**
 * The onboarding's notifications page in PermissionsPagerAdapter: it asks for notifications
 * (PermissionFragment's continue button requests them).
 */
class NotificationsPermissionFragment : Fragment(R.layout.permission_notifications_page) {
    companion object {
        fun newInstance() = NotificationsPermissionFragment()
    }
}
