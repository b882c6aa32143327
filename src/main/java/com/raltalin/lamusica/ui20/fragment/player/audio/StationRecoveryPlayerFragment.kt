/*
 * Shows the radio-station player inside the recovery screen: it inflates its own layout, hands the
 * view to initializePlayerViews, and then wires the close handle, the contentId observer and the
 * ad companion view. When setNewMediaId reports an id that differs from the shared view model's
 * contentId, it stores it there, and the observer then asks radiosViewModel to load that station.
 * Closing goes through the hosting RecoveryActivity's back handling. The ad companion listener
 * only logs each ad event.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer

import com.ad.core.companion.AdCompanionView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.RecoveryActivity
import com.raltalin.lamusica.util20.IOnBackPressed

class StationRecoveryPlayerFragment: AudioRecoveryPlayerFragment(), IOnBackPressed {

    /**
     * Last duration passed to setTrackDuration while the fragment was attached; stays 0 until such
     * a call arrives.
     */
    private var trackDuration: Long = 0L
    private lateinit var companionView: AdCompanionView
    private lateinit var coverPlaceholder: CardView
    /**
     * Set in onCreate by a cast, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private lateinit var recoveryActivity : RecoveryActivity
    private lateinit var topHandler: ImageView

    companion object {
        const val TAG = "StationRecoveryPlayerFragment"
        fun newInstance() = StationRecoveryPlayerFragment()
    }

    /**
     * Every callback only logs under the "AdStream" tag; shouldOverrideClickThrough answers false,
     * so this listener does not claim the click-through.
     */
    private val adCompanionViewListener = object : AdCompanionView.Listener {
        override fun didDisplayAd(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "didDisplayAd")
        }

        override fun didEndDisplay(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "didEndDisplay")
        }

        override fun didFailToDisplayAd(adCompanionView: AdCompanionView, error: Error) {
            Log.d("AdStream", "didFailToDisplayAd")
        }

        override fun onRenderProcessGone(adCompanionView: AdCompanionView, didCrash: Boolean) {
            Log.d("AdStream", "onRenderProcessGone")
        }

        override fun shouldOverrideClickThrough(adCompanionView: AdCompanionView, uri: Uri): Boolean {
            Log.d("AdStream", "shouldOverrideClickThrough")
            return false
        }

        override fun willLeaveApplication(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "willLeaveApplication")
        }

        override fun willLoadAd(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "willLoadAd")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cached here so that closePlayer can reach the activity later without casting again.
        recoveryActivity = activity as RecoveryActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recovery_radio_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The parent's player views are set up before this fragment looks up its own views.
        initializePlayerViews(view)
        companionView = view.findViewById(R.id.companionView)
        coverPlaceholder = view.findViewById(R.id.cover_placeholder)
        topHandler = view.findViewById(R.id.top_handler)

        topHandler.setOnClickListener {
            closePlayer()
        }

        // Empty ids are skipped, so an empty contentId never triggers a load; each non-empty value
        // delivered, including the current one when a new view subscribes, calls loadStation.
        mainActivityViewModel.contentId.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()){
                radiosViewModel.loadStation(it)
            }
        })

        // Only warns the user; the rest of the setup still runs when the media controller is not
        // ready.
        if (!mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
            Toast.makeText(context, R.string.content_connection_error, Toast.LENGTH_LONG).show()
        }

        companionView.setListener(adCompanionViewListener);
    }

    private fun closePlayer(){
        recoveryActivity.onBackPressed()
    }

    override fun setTrackDuration(duration: Long) {
        super.setTrackDuration(duration)
        // A duration reported while the fragment is detached is passed to the parent but not
        // recorded here.
        if (isAdded) {
            trackDuration = duration
        }
    }

    override fun setNewMediaId(mediaId: String) {
        super.setNewMediaId(mediaId)
        Log.d("RadioTrack", "mediaId: $mediaId")
        Log.d("RadioTrack", "contentId: ${(mainActivityViewModel.contentId.value as String?)}")

        // Observar cambios si no es el mismo media id de la sesion actual
        if(mainActivityViewModel.contentId.value != mediaId){
            // Writing only on a difference keeps a repeated report of the same id from firing the
            // observer and loading the station again: with contentId "a", mediaId "a" changes
            // nothing, while mediaId "b" sets contentId to "b" and the observer loads station "b".
            mainActivityViewModel.contentId.value = mediaId
        }

    }

    /**
     * Answers true for every back press, with no check of player state.
     */
    override fun onBackPressed(): Boolean {
        return true
    }
}
