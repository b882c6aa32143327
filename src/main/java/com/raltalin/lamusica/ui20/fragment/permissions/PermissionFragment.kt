/*
 * Runs a full-screen, step-by-step permission walkthrough. A non-swipeable ViewPager2 shows one
 * explanation page per step, and a single continue button picks the next action from the current
 * page index. The steps are a location request, a notification request on API 33 and up, and an
 * optional tracking-data dialog; the walkthrough can end by showing UserAuthPage and dismissing
 * itself. Permission results arrive in onRequestPermissionsResult, which stores each outcome in
 * PersistentStorage, registers an analytics super property and advances the pager. The five dot
 * images track progress: the current dot turns gray and the next one red.
 */
package com.raltalin.lamusica.ui20.fragment.permissions

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.onesignal.OneSignal
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelSuperProperties
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.PermissionUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil

class PermissionFragment : DialogFragment() {
    /**
     * Request codes route results in onRequestPermissionsResult; 2044 is the same code
     * LegacyLocationPermissionFragment uses for this permission.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 2044
    private val POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE = 2045

    private lateinit var storage : PersistentStorage

    private lateinit var explainPager: ViewPager2
    private lateinit var permissionsPagerAdapter: PermissionsPagerAdapter

    private lateinit var page1 : ImageView
    private lateinit var page2 : ImageView
    private lateinit var page3 : ImageView
    private lateinit var page4 : ImageView
    private lateinit var page5 : ImageView
    private lateinit var continueButton : FrameLayout

    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog window exists by then; match-parent sizes make
        // the dialog fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.UserAuth_DialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        storage = PersistentStorage.getInstance(requireContext())

        explainPager = view.findViewById(R.id.explain_pager)
        permissionsPagerAdapter = PermissionsPagerAdapter(this)
        explainPager.adapter = permissionsPagerAdapter
        // Swiping is off, so pages change only through the setCurrentItem calls below and no
        // request step can be skipped by a swipe.
        explainPager.isUserInputEnabled = false

        page1 = view.findViewById(R.id.permission_page_1)
        page2 = view.findViewById(R.id.permission_page_2)
        page3 = view.findViewById(R.id.permission_page_3)
        page4 = view.findViewById(R.id.permission_page_4)
        page5 = view.findViewById(R.id.permission_page_5)
        continueButton = view.findViewById(R.id.continue_button)

        // Each tap acts on the page shown now. Page 0, and page 1 on API 33 and up, wait for a
        // permission result before advancing; the other branches advance or close at once.
        continueButton.setOnClickListener {
            val itemNumber = explainPager.currentItem
            when (itemNumber) {
                0 -> {
                    PermissionUtil.request(
                        fragment = this,
                        context = requireContext(),
                        permission = Manifest.permission.ACCESS_FINE_LOCATION,
                        requestCode = LOCATION_PERMISSION_REQUEST_CODE
                    )
                }
                1 -> {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on
                    // older releases this step moves the dots and the pager straight to page 2.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        PermissionUtil.request(
                            fragment = this,
                            context = requireContext(),
                            permission = Manifest.permission.POST_NOTIFICATIONS,
                            requestCode = POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE
                        )
                    }
                    else{
                        page2.setImageResource(R.drawable.gray_circle)
                        page3.setImageResource(R.drawable.red_circle)
                        explainPager.setCurrentItem(2, true)
                    }
                }
                2 -> {
                    page3.setImageResource(R.drawable.gray_circle)
                    page4.setImageResource(R.drawable.red_circle)
                    // Only users for whom UserPropertiesUtil.ccpaLocation is true see the tracking
                    // step; everyone else goes from page 2 straight to the auth page.
                    if(UserPropertiesUtil.ccpaLocation(requireContext())) {
                        // The dialog appears at most once, because showCCPADialog stores the flag
                        // read here; on later passes the pager just moves to page 3.
                        if (!hasCCPAPermissionRequested()) {
                            showCCPADialog()
                        } else {
                            swipeToThirdItem()
                        }
                    } else{
                        showUserAuthPage()
                    }
                }
                3 -> {
                    page4.setImageResource(R.drawable.gray_circle)
                    page5.setImageResource(R.drawable.red_circle)
                    showUserAuthPage()
                }
            }
        }
    }

    /**
     * Reads the flag that showCCPADialog writes, defaulting to false when it was never set.
     */
    private fun hasCCPAPermissionRequested(): Boolean{
        return storage.getBooleanPreference(
            "requested_permission_allow_track_data", false
        )
    }

    private fun showCCPADialog(){
        // The flag is written before the dialog appears, so the request counts as made even if the
        // user leaves without pressing a button.
        storage.setBooleanPreference("requested_permission_allow_track_data", true)

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        // With cancel turned off, the dialog closes only through its two buttons, and both move
        // the pager to page 3.
        builder.setView(R.layout.allow_track_data_dialog)
            .setPositiveButton(
                resources.getString(R.string.accept_allow_track_dialog)
            ) { _, _ -> swipeToThirdItem() }
            .setNegativeButton(
                resources.getString(R.string.settings_allow_track_dialog)
            ) { _, _ -> openSettingFragment() }
            .setCancelable(false)


        val alert: AlertDialog = builder.create()
        alert.show()

        // getButton returns the buttons only after show() has built the dialog, so the colors are
        // applied after showing.
        val negativeButton: Button = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        val positiveButton: Button = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(Color.RED)
        negativeButton.setTextColor(Color.BLACK)
    }

    private fun swipeToThirdItem(){
        explainPager.setCurrentItem(3, true)
    }

    /**
     * Moves the pager first, then asks the host to open app settings; the cast fails if the host
     * is not MainActivityV2.
     */
    private fun openSettingFragment() {
        swipeToThirdItem()
        (activity as MainActivityV2).openAppSettings()
    }

    private fun showUserAuthPage(){
        // The auth page goes through the activity's fragment manager, not this dialog's child
        // manager, so it stays up after dismiss() closes this fragment.
        UserAuthPage().show(requireActivity().supportFragmentManager, "PERMISSION_GRANTED")
        dismiss()
    }

    /**
     * Handles results of requests made through this fragment; any other request code is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("PERMISSION_GRANTED", "onRequestPermissionsResult fragment")

        when(requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // An empty grantResults array, as after an interrupted request, counts as denied.
                val locationGroup = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                Log.d("PERMISSION_GRANTED", "LOCATION_PERMISSION_GRANTED: $locationGroup")

                // The outcome is stored and reported whether granted or not, and the pager moves
                // to page 1 either way.
                storage.setBooleanPreference("location_permission_granted", locationGroup)

                AnalyticsManager.registerSuperProperties(
                    mapOf(
                        MixPanelSuperProperties.locationSharing to locationGroup
                    )
                )

                page1.setImageResource(R.drawable.gray_circle)
                page2.setImageResource(R.drawable.red_circle)
                explainPager.setCurrentItem(1, true)
            }
            POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE -> {
                // This flag records only that the request was made; the granted result is stored
                // separately below.
                storage.setBooleanPreference("requested_permission_allow_post_notification", true)

                val pushNotificationGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                Log.d("PERMISSION_GRANTED", "POST_NOTIFICATIONS_PERMISSION_GRANTED: $pushNotificationGranted")

                page2.setImageResource(R.drawable.gray_circle)
                page3.setImageResource(R.drawable.red_circle)

                // Push is disabled in OneSignal when the permission is denied and enabled when it
                // is granted.
                OneSignal.disablePush(!pushNotificationGranted)

                storage.setBooleanPreference("post_notifications_permission_granted", pushNotificationGranted)

                AnalyticsManager.registerSuperProperties(
                    mapOf(
                        MixPanelSuperProperties.pushNotification to pushNotificationGranted
                    )
                )
                explainPager.setCurrentItem(2, true)
            }
            else -> return
        }

    }
}
