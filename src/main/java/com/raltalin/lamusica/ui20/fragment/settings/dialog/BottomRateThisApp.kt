/*
 * Shows a bottom sheet where the user picks a rating of one to five notes and then submits it. The
 * stored rating under "app_rate_key" is loaded first, where 0 means nothing was picked. A local
 * variable, shared by all the click listeners, holds the current choice, and setRate repaints the
 * icons from it. On submit, the rating is saved at once. Ratings of 4 or 5 open the store URL from
 * remote config. Lower ratings first fetch the advertising id asynchronously, then open a feedback
 * page built from an id, the device language and the app version, preferring Chrome.
 */
package com.raltalin.lamusica.ui20.fragment.settings.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.util.LocaleUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BottomRateThisApp : BottomSheetDialogFragment() {

    /**
     * These are assigned in onViewCreated, so setRate must not run before then or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rate1: ImageView
    lateinit var rate2: ImageView
    lateinit var rate3: ImageView
    lateinit var rate4: ImageView
    lateinit var rate5: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rate_this_app, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view) {
            findViewById<ImageView>(R.id.rate_back).setOnClickListener {
                dismiss()
            }

            rate1 = findViewById(R.id.rate1)
            rate2 = findViewById(R.id.rate2)
            rate3 = findViewById(R.id.rate3)
            rate4 = findViewById(R.id.rate4)
            rate5 = findViewById(R.id.rate5)

            // This is a captured var, so every rate listener and the submit listener read and
            // write the same value.
            var rate = PersistentStorage.getInstance(requireContext())
                .getIntPreference("app_rate_key", 0)

            setRate(rate)
            rate1.setOnClickListener {
                rate = 1
                setRate(rate)
            }
            rate2.setOnClickListener {
                rate = 2
                setRate(rate)
            }
            rate3.setOnClickListener {
                rate = 3
                setRate(rate)
            }
            rate4.setOnClickListener {
                rate = 4
                setRate(rate)
            }
            rate5.setOnClickListener {
                rate = 5
                setRate(rate)
            }
            findViewById<FrameLayout>(R.id.submit_rate_button).setOnClickListener {
                // 4 and 5 go to the store. 1 to 3, and also 0 when no note was tapped, go to the
                // feedback page.
                if (rate > 3) {
                    openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.storeUrls.androidUrl)
                    AnalyticsManager.sendEvent(MixPanelEvent.ContactAction, "leftAppStoreReview")
                } else {
                    // The feedback page opens only after the advertising id lookup finishes, and
                    // the sheet is dismissed inside this callback.
                    advertisingId(requireContext()) { advertisingId ->
                        val appVersion = getAppVersion()
                        val deviceID: String =
                            UserPropertiesUtil.userId(
                                requireContext()
                            ).ifEmpty {
                                // The advertising id is used only when the user id is empty. It
                                // can itself be empty if the lookup failed.
                                advertisingId
                            }
                        val deviceLanguage =
                            if (LocaleUtil.getDeviceLanguage() == 1) "es" else "en"
                        val url =
                            "http://app-feedback.example/feedback/index.html?platform=Android&id=$deviceID&language=$deviceLanguage&build_version=$appVersion"
                        openExternalBrowser(url)
                        AnalyticsManager.sendEvent(MixPanelEvent.ContactAction, "sentFeedbackEmail")
                        dismiss()
                    }
                }
                // The rating is stored here, before the asynchronous feedback callback runs.
                PersistentStorage.getInstance(requireContext())
                    .setIntPreference("app_rate_key", rate)
                // Low ratings are not dismissed here. Dismissing destroys the view, which cancels
                // the viewLifecycleOwner scope running the advertising id lookup, so the callback
                // would never open the page.
                if (rate > 3) dismiss()
            }
        }
    }

    /**
     * The first n icons turn red and the rest gray. For example, 3 gives red, red, red, gray,
     * gray. Any value outside 1 to 5, including the default 0, turns all five gray.
     */
    private fun setRate(rate: Int) = when (rate) {
        1 -> {
            rate1.setImageResource(R.drawable.red_note)
            rate2.setImageResource(R.drawable.gray_note)
            rate3.setImageResource(R.drawable.gray_note)
            rate4.setImageResource(R.drawable.gray_note)
            rate5.setImageResource(R.drawable.gray_note)
        }
        2 -> {
            rate1.setImageResource(R.drawable.red_note)
            rate2.setImageResource(R.drawable.red_note)
            rate3.setImageResource(R.drawable.gray_note)
            rate4.setImageResource(R.drawable.gray_note)
            rate5.setImageResource(R.drawable.gray_note)
        }
        3 -> {
            rate1.setImageResource(R.drawable.red_note)
            rate2.setImageResource(R.drawable.red_note)
            rate3.setImageResource(R.drawable.red_note)
            rate4.setImageResource(R.drawable.gray_note)
            rate5.setImageResource(R.drawable.gray_note)
        }

        4 -> {

            rate1.setImageResource(R.drawable.red_note)
            rate2.setImageResource(R.drawable.red_note)
            rate3.setImageResource(R.drawable.red_note)
            rate4.setImageResource(R.drawable.red_note)
            rate5.setImageResource(R.drawable.gray_note)
        }
        5 -> {
            rate1.setImageResource(R.drawable.red_note)
            rate2.setImageResource(R.drawable.red_note)
            rate3.setImageResource(R.drawable.red_note)
            rate4.setImageResource(R.drawable.red_note)
            rate5.setImageResource(R.drawable.red_note)
        }
        else -> {
            rate1.setImageResource(R.drawable.gray_note)
            rate2.setImageResource(R.drawable.gray_note)
            rate3.setImageResource(R.drawable.gray_note)
            rate4.setImageResource(R.drawable.gray_note)
            rate5.setImageResource(R.drawable.gray_note)
        }
    }

    /**
     * Chrome is tried first. FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
     */
    fun openExternalBrowser(url: String) {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setPackage("com.android.chrome") // Try Chrome browser
            }
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // Chrome browser presumably not installed, so allow user to choose instead
            intent.setPackage(null)
            // The fragment may already be detached, so context can be null. resolveActivity checks
            // that some app can handle the URL. If none can, nothing is opened.
            val ctx = context
            if (ctx != null && intent.resolveActivity(ctx.packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Combines versionName and the long version code, for example "1.4" and 27 give "1.4.27". This
     * needs an attached activity.
     */
    fun getAppVersion(): String {
        val packageManager = requireActivity().packageManager
        val packageInfo =
            packageManager.getPackageInfo(
                requireActivity().packageName,
                PackageManager.GET_ACTIVITIES
            )
        return packageInfo.versionName + "." + PackageInfoCompat.getLongVersionCode(packageInfo)
    }

    /**
     * The lookup runs in the view's lifecycle scope, so it is cancelled if the view is destroyed
     * first. Any other failure is logged, and the callback receives an empty string.
     */
    private fun advertisingId(context: Context, myCallback: (String) -> Unit) {
        var result: String
        viewLifecycleOwner.lifecycleScope
            .launch {
                // The callback opens an activity and dismisses the sheet, so it is kept on the
                // main thread.
                withContext(Dispatchers.Main) {
                    result = ""
                    val fragmentContext = requireContext()
                    try {
                        // The advertising id lookup must not run on the main thread
                        withContext(Dispatchers.IO) {
                            AdvertisingIdClient.getAdvertisingIdInfo(fragmentContext)
                        }.also { result = it.id ?: "" }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown rather than swallowed by the generic catch
                        // below, so a cancelled scope stops here instead of calling the callback.
                        throw e
                    } catch (e: Exception) {
                        Log.e(TAG, "getAdvertisingIdInfo ${e.message}")
                    }
                    myCallback(result)
                }
            }
    }

    companion object {
        const val TAG = "BottomRateThisApp"
    }
}
