// Stand-in for the ad SDK's companion ad view (the SDK is not served): an empty view that keeps
// its listener; with no ads served it never displays one, so the listener is never called.
package com.ad.core.companion

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout

class AdCompanionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface Listener {
        fun didDisplayAd(adCompanionView: AdCompanionView)
        fun didEndDisplay(adCompanionView: AdCompanionView)
        fun didFailToDisplayAd(adCompanionView: AdCompanionView, error: Error)
        fun onRenderProcessGone(adCompanionView: AdCompanionView, didCrash: Boolean)
        fun shouldOverrideClickThrough(adCompanionView: AdCompanionView, uri: Uri): Boolean
        fun willLeaveApplication(adCompanionView: AdCompanionView)
        fun willLoadAd(adCompanionView: AdCompanionView)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
