/*
 * Builds the settings screen and handles its actions. onViewCreated looks up each card, routes its
 * clicks to this fragment's onClick and sets which sections are visible. It also wires the
 * tracking switch to storage and shows the app version. onClick dispatches by view identity to
 * bottom-sheet dialogs, browser launches or an email chooser. The feedback path first fetches the
 * advertising id on a background coroutine through advertisingId, then builds a query string and
 * opens the browser. Every lateinit field is assigned in onViewCreated, and onClick relies on that
 * having run.
 */
package com.raltalin.lamusica.ui20.fragment.settings.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.settings.dialog.BottomNotificationsSettings
import com.raltalin.lamusica.ui20.fragment.settings.dialog.BottomRateThisApp
import com.raltalin.lamusica.ui20.fragment.settings.dialog.BottomSubscriptionsSettings
import com.raltalin.lamusica.util.LocaleUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsTabFragment : Fragment(), View.OnClickListener{
    /**
     * Fallback version text, used when the package lookup throws.
     */
    private val defaultVersion = "0"
    /**
     * Android release and model joined by a space, e.g. release "14" and model "X1" give "14 X1".
     */
    private val currentDevice = Build.VERSION.RELEASE + " " + Build.MODEL
    private lateinit var storage: PersistentStorage
    private lateinit var appSubscriptions: CardView
    private lateinit var appNotifications: CardView
    private lateinit var termsAndConditions: CardView
    private lateinit var rateThisApp: CardView
    private lateinit var sendFeedback: CardView
    private lateinit var advertiseWithUs: CardView
    private lateinit var requestDeleteData: CardView
    private lateinit var ccpaSettings: LinearLayout

    companion object {
        fun newInstance(): SettingsTabFragment {
            return SettingsTabFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_settings_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Storage is fetched before the switch listener is attached, because that listener writes
        // through it.
        storage = PersistentStorage.getInstance(requireContext())

        appNotifications = view.findViewById(R.id.app_notifications)
        appNotifications.setOnClickListener(this)

        appSubscriptions = view.findViewById(R.id.app_subscriptions)
        appSubscriptions.setOnClickListener(this)
        // The cast throws if the host is not MainActivityV2, and a null userProfile hides the
        // subscriptions card.
        appSubscriptions.visibility = if ((requireActivity() as MainActivityV2).userProfile != null) View.VISIBLE else View.GONE

        termsAndConditions = view.findViewById(R.id.terms_and_conditions)
        termsAndConditions.setOnClickListener(this)

        rateThisApp = view.findViewById(R.id.rate_this_app)
        rateThisApp.setOnClickListener(this)

        sendFeedback = view.findViewById(R.id.send_feedback)
        sendFeedback.setOnClickListener(this)

        advertiseWithUs = view.findViewById(R.id.advertise_with_us)
        advertiseWithUs.setOnClickListener(this)

        requestDeleteData = view.findViewById(R.id.request_delete_data)
        requestDeleteData.setOnClickListener(this)

        ccpaSettings = view.findViewById(R.id.ccpa_settings)
        // The section is shown only when ccpaLocation returns true.
        ccpaSettings.visibility = if(!UserPropertiesUtil.ccpaLocation(requireContext())) View.GONE else View.VISIBLE

        val grantPermission = view.findViewById<Switch>(R.id.grant_permission)
        // The switch starts from allowTrackData, and each toggle stores the new value under
        // allow_track_data.
        grantPermission.isChecked = UserPropertiesUtil.allowTrackData(requireContext())
        grantPermission.setOnCheckedChangeListener { _, isChecked ->
            storage.setBooleanPreference("allow_track_data", isChecked)
        }

        val versionLabel = view.findViewById<TextView>(R.id.app_version)
        // If getAppVersion throws NameNotFoundException, the format string receives
        // defaultVersion, so the label shows "0" in place of the version.
        try {
            versionLabel.text =
                String.format(getString(R.string.hf_app_version), getAppVersion())
        } catch (e: PackageManager.NameNotFoundException) {
            versionLabel.text =
                String.format(getString(R.string.hf_app_version), defaultVersion)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getAppVersion():String {
        val pInfo = requireActivity().packageManager.getPackageInfo(
            requireActivity().packageName, PackageManager.GET_ACTIVITIES
        )
        // Joins versionName and the long version code with a dot, e.g. versionName "2.3" and code
        // 45 give "2.3.45".
        return pInfo.versionName + "." + PackageInfoCompat.getLongVersionCode(pInfo)
    }

    override fun onClick(view: View?) {
        // The clicked view is compared with the stored card references, so only the registered
        // cards trigger an action; ccpaSettings has no listener and never reaches here.
        when (view) {
            appNotifications -> {
                BottomNotificationsSettings().also {
                    // Dialogs are shown on the activity's fragment manager rather than this
                    // fragment's child manager.
                    it.show(requireActivity().supportFragmentManager, it.tag)
                }
            }
            appSubscriptions -> {
                BottomSubscriptionsSettings().also {
                    it.show(requireActivity().supportFragmentManager, it.tag)
                }
            }
            termsAndConditions -> {
                // The URL is read from the remote config held by the network builder.
                openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.pages.termsConditions)
            }
            rateThisApp -> {
                BottomRateThisApp().also {
                    it.show(requireActivity().supportFragmentManager, "BottomRateThisApp")
                }
            }
            sendFeedback -> {
                advertisingId(requireContext()) {
                    // Runs on the IO dispatcher thread inside advertisingId; the whole block,
                    // including this lookup and the browser launch, executes off the main thread.
                    // A NameNotFoundException here is caught and logged by advertisingId; the
                    // callback is not invoked a second time.
                    val appVersion = getAppVersion()
                    // The advertising id is used only when the stored user id is empty; if both
                    // are empty the id parameter is blank.
                    val userID = UserPropertiesUtil.userId(requireContext()).ifEmpty { it }
                    // A device language value of 1 selects "es"; any other value selects "en".
                    val lang = if (LocaleUtil.getDeviceLanguage() == 1) "es" else "en"
                    val params = "?platform=Android&id=$userID&language=$lang&build_version=$appVersion"
                    openExternalBrowser("http://feedback-portal.example/feedback/index.html$params")
                    // The event is sent after the launch attempt, whether or not a browser was
                    // found, since openExternalBrowser swallows the failure.
                    AnalyticsManager.sendEvent(MixPanelEvent.ContactAction,"sentFeedbackEmail")
                }
            }
            advertiseWithUs -> {

                // The body template's placeholders are filled from the replacements array, and the
                // recipient comes from a string resource.
                sendEmail(
                    R.string.advertise_us_subject,
                    R.string.advertise_us_body,
                    arrayOf("XXX"),
                    arrayOf(getString(R.string.advertise_us_recipient))
                )
                // Sent after the chooser call returns, even when the toast reported that no email
                // app exists.
                AnalyticsManager.sendEvent(MixPanelEvent.ContactAction,"submittedContactForm")
            }
            requestDeleteData -> {
                openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.pages.ccpaLink)
            }
        }
    }

    private fun sendEmail(@StringRes subject:Int, @StringRes body:Int, replacements:Array<String>,
                  receivers:Array<String>) {
        // An ACTION_SEND intent built here carries the recipients, subject and formatted body, and
        // is launched through a chooser.
        val i = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type narrows the chooser to apps that accept email content.
        i.type = "message/rfc822"
        i.putExtra(Intent.EXTRA_EMAIL, receivers)
        i.putExtra(Intent.EXTRA_SUBJECT, getString(subject))
        // The spread passes each array element as a separate format argument, e.g. a one-element
        // array fills the first placeholder.
        val bodyText = String.format(getString(body),*replacements)
        i.putExtra(Intent.EXTRA_TEXT, bodyText)
        try {
            // If no activity can take the chooser, the catch shows a short toast instead of
            // crashing.
            startActivity(Intent.createChooser(i, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, getString(R.string.advertise_us_no_email_client_installed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun openExternalBrowser(url:String) {
        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(url)).apply {
            // FLAG_ACTIVITY_NEW_TASK makes the link open in its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The intent is first pinned to one browser package, and the catch clears the pin when
            // that package cannot take it.
            setPackage("com.android.chrome")
        }

        try{ startActivity(viewIntent) }
        catch(e: ActivityNotFoundException){
            // Chrome is not installed; fall back to any app that can open the link
            viewIntent.setPackage(null)
            // resolveActivity guards the second start, so when no handler exists, or the fragment
            // is detached and context is null, nothing opens and no exception escapes.
            if (context?.packageManager?.let { viewIntent.resolveActivity(it) } != null) {
                startActivity(viewIntent)
            }
        }
    }

    private fun showDialogAnimation(view:View) {
        // The view is made visible first so that it can be seen while it slides back to
        // translationY 0 over 300 ms.
        view.visibility = View.VISIBLE
        view.animate().translationY(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
    }

    private fun hideDialogAnimation(view: View) {
        // Slides the view down by its own height, e.g. a 400 px tall view ends 400 px lower, and
        // hides it only once the animation ends.
        view.animate().translationY(view.height.toFloat()).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                view.visibility = View.GONE
            }
        })
    }

    private fun advertisingId(context: Context, callback: (String) -> Unit){
        // A new scope on the IO dispatcher is created for each call, so the blocking id lookup and
        // the callback both run off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val id = try {
                // A missing id becomes an empty string, so the callback always receives a non-null
                // value. Exceptions thrown by the callback itself are caught and logged below.
                AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
            } catch (e: Exception) {
                // Any exception from the lookup is logged and yields an empty id, so the callback
                // still runs.
                Log.e("UserProperties", "getAdvertisingIdInfo ${e.message}")
                ""
            }
            try {
                callback(id)
            } catch (e: Exception) {
                Log.e("UserProperties", "advertisingId callback ${e.message}")
            }
        }
    }
}
