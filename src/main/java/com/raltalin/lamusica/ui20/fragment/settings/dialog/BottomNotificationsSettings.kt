/*
 * Shows a bottom sheet with one switch that turns push notifications on or off. The switch starts
 * checked only when the stored "post_notifications_permission_granted" flag and the system
 * notification setting are both true. On API 33 and above, turning the switch on while system
 * notifications are off only launches the POST_NOTIFICATIONS permission request. Every other
 * change updates OneSignal, saves the flag and sends the new value to analytics as a super
 * property.
 */
package com.raltalin.lamusica.ui20.fragment.settings.dialog

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.onesignal.OneSignal
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelSuperProperties
import com.raltalin.lamusica.util20.PermissionUtil
import com.raltalin.lamusica.util20.PersistentStorage

class BottomNotificationsSettings : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is already in place when the dialog is built from it.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_notifications_settings, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val persistentStorage = PersistentStorage.getInstance(requireContext())
        with(view) {
            findViewById<ImageView>(R.id.notifications_back).setOnClickListener {
                this@BottomNotificationsSettings.dismiss()
            }
            Log.d(
                "PERMISSION_GRANTED",
                "areNotificationsEnabled: ${areNotificationsEnabled()}"
            )
            findViewById<SwitchCompat>(R.id.grant_notifications_permission).apply {
                // Both values must be true for the switch to show on. For example, on a fresh
                // install the stored flag defaults to true, but if notifications are blocked in
                // system settings, true && false leaves the switch off.
                isChecked = persistentStorage.getBooleanPreference(
                    key = "post_notifications_permission_granted",
                    defaultValue = true
                ) && areNotificationsEnabled()
                // The listener is attached after isChecked is set, so the initial assignment does
                // not trigger a save or a OneSignal call.
                setOnCheckedChangeListener { _, isChecked ->
                    // The runtime notification permission exists from API 33 on
                    if (Build.VERSION.SDK_INT >= 33) {
                        Log.d(
                            "PERMISSION_GRANTED",
                            "areNotificationsEnabled: ${areNotificationsEnabled()}"
                        )
                        Log.d(
                            "PERMISSION_GRANTED",
                            "isChecked: $isChecked"
                        )
                        // activar el permiso
                        if (!areNotificationsEnabled() && isChecked) {
                            // On this path nothing is saved and OneSignal is not touched, and the
                            // switch stays checked while the system permission dialog is shown.
                            PermissionUtil.request(
                                (activity as AppCompatActivity),
                                Manifest.permission.POST_NOTIFICATIONS,
                                2045
                            )
                        } else {
                            // The argument is the inverse of the switch: checked gives
                            // disablePush(false), which leaves push enabled.
                            OneSignal.disablePush(!isChecked)
                            // save user settings
                            persistentStorage.setBooleanPreference(
                                key = "post_notifications_permission_granted",
                                value = isChecked
                            )
                            AnalyticsManager.registerSuperProperties(superProperties = mapOf(MixPanelSuperProperties.pushNotification to isChecked))
                        }
                    } else {
                        // Below API 33 there is no runtime permission, so the switch changes only
                        // OneSignal and the stored flag, whatever the system setting is.
                        OneSignal.disablePush(!isChecked)
                        // save user settings
                        persistentStorage.setBooleanPreference(
                            key = "post_notifications_permission_granted",
                            value = isChecked
                        )
                        AnalyticsManager.registerSuperProperties(superProperties = mapOf(MixPanelSuperProperties.pushNotification to isChecked))
                    }
                }
            }
        }
    }

    /**
     * This queries the system on every call, so it reflects changes the user made in system
     * settings after the sheet opened.
     */
    private fun areNotificationsEnabled(): Boolean =
        NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()


}
