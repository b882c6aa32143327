/*
 * Drives the full-screen podcast player. It binds the seek bar and the position and duration
 * labels, and wires the rewind, fast-forward and next buttons to the media session's transport
 * controls. Playback position arrives through the shared view model's mediaPosition LiveData, and
 * the parent class pushes the track length through setTrackDuration. Both feed the same
 * whole-percent math for the seek bar. The isTracking flag is set by the seek bar listener and
 * stops position updates from moving the thumb while the user drags it. The thumb icons are reset
 * for each track in onLikeDislike and then toggled on tap.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.MediaNavigationUtil

class PodcastPlayerFragment : AudioPlayerFragment() {
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, mediaPosition
     * updates leave the position label and seek bar alone, so they do not fight the user's drag.
     */
    private var isTracking = false
    private lateinit var playerSeekBar: SeekBar
    private lateinit var playerDuration: TextView
    /**
     * Length of the current track. It stays zero until setTrackDuration runs after the views
     * exist, and the position observer skips the seek bar while it is zero.
     */
    private var trackDuration: Long = 0L
    private lateinit var playerPosition: TextView
    private lateinit var webViewAdsContainer:LinearLayout

    companion object {
        const val TAG = "PodcastPlayerFragment"
        const val BACKSTACK_TAG = "podcastPlayer"
        fun newInstance(): PodcastPlayerFragment {
            return PodcastPlayerFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_podcast_player, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializePlayerViews(view)

        val rewBtn: ImageView = view.findViewById(R.id.player_rew)
        val ffwdBtn: ImageView = view.findViewById(R.id.player_ffwd)

        val nextBtn: ImageView = view.findViewById(R.id.player_next)

        webViewAdsContainer = view.findViewById(R.id.web_view_ads_container)
        webViewAdsContainer.visibility = View.INVISIBLE

        playerPosition = view.findViewById(R.id.player_position)
        playerSeekBar = view.findViewById(R.id.player_seek_bar)
        playerDuration = view.findViewById(R.id.player_duration)

        thumbUp.visibility = View.VISIBLE
        thumbDown.visibility = View.VISIBLE

        playerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Progress set by the observers below also fires this
                // callback and must not loop back into seekTo.
                if (fromUser) {
                    // Converts the percent back to a position. For example, trackDuration 250000
                    // gives 2500 per step, so progress 40 seeks to 100000. The division runs
                    // first, so any remainder below 100 is dropped.
                    val value = progress * (trackDuration / 100)
                    mainActivityViewModel.musicServiceConnection.transportControls?.seekTo(value)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTracking = false
            }
        })

        mainActivityViewModel.mediaPosition.observe(viewLifecycleOwner, Observer {
            if (isTracking) return@Observer
            playerPosition.text = timestampToMSS(it)
            if (trackDuration > 0) {
                // Position as a whole percent of the track; for example, 125000 of 250000 gives
                // 50.
                val progressPercentage = ((it * 100) / trackDuration).toInt()
                playerSeekBar.progress = progressPercentage
            }
        })

        mainActivityViewModel.contentId.observe(viewLifecycleOwner, Observer {
            if(it.isNotEmpty()){
               // The parent id comes from the shared navigation extras, not from the content id.
               // Without it no favorite or miniplayer tap handler is set, but sharing still is.
               val parentId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")
               if(parentId != null){
                   onFavorite(parentId, "podcasts")
                   miniplayerLayout.setOnClickListener {
                       mainActivityViewModel.getSinglePodcast(activity as MainActivityV2, parentId)}
               }
                onShare(it, "podcasts")
            }
        })

        // The buttons get listeners only when the controller is ready. Otherwise they stay inert
        // and a toast reports the connection error.
        if(mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
            mainActivityViewModel.musicServiceConnection.transportControls?.let { ctrls ->
                rewBtn.setOnClickListener { ctrls.rewind() }
                ffwdBtn.setOnClickListener { ctrls.fastForward() }
                nextBtn.setOnClickListener { ctrls.skipToNext() }
            }
        } else {
            Toast.makeText(context, R.string.content_connection_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun setTrackDuration(duration: Long) {
        super.setTrackDuration(duration)
        // Returns early when the fragment is detached; the base class has already received the
        // duration by then.
        if(!isAdded) return
        // The duration view only exists once the view has been created
        if (::playerDuration.isInitialized) {
            trackDuration = duration
            playerDuration.text = timestampToMSS(duration)
            // Re-syncs the seek bar with the last known position right away instead of waiting for
            // the next mediaPosition update.
            setMediaPosition()
        }
    }

    private fun setMediaPosition() {
        val mediaPosition = mainActivityViewModel.mediaPosition.value
        if (mediaPosition != null) {
            if (trackDuration > 0) {
                val progressPercentage = ((mediaPosition * 100) / trackDuration).toInt()
                playerSeekBar.progress = progressPercentage
            }
        }
    }

    /**
     * Each new track starts with both thumbs showing their neutral icons before a tap can
     * highlight one.
     */
    override fun onLikeDislike(trackId: String) {
        super.onLikeDislike(trackId)
        resetThumbs()
        thumbUp.setOnClickListener {
            sendAnalytics(true)
        }
        thumbDown.setOnClickListener {
            sendAnalytics(false)
        }
    }

    private fun sendAnalytics(isLiked: Boolean){
        toggleThumbs(isLiked)
    }

    /**
     * Highlights exactly one thumb. Liked shows the red up icon with a plain down icon; otherwise
     * it shows the plain up icon with a red down icon.
     */
    private fun toggleThumbs(isLiked:Boolean){
        thumbUp.setImageDrawable(
                ResourcesCompat.getDrawable(
                        resources,
                        if (isLiked) R.drawable.ic_thumb_up_red
                        else R.drawable.ic_thumb_up,
                        null))
        thumbDown.setImageDrawable(
                ResourcesCompat.getDrawable(
                        resources,
                        if (isLiked) R.drawable.ic_thumb_down
                        else R.drawable.ic_thumb_down_red,
                        null))
    }

    private fun resetThumbs() {
        thumbUp.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_thumb_up, null))
        thumbDown.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_thumb_down, null))
    }

    override fun onAdReleased() {
        super.onAdReleased()
        // Does nothing when detached. Otherwise it collapses the miniplayer and disables touch on
        // the sliding panel, which requires the host to be MainActivityV2.
        if (isAdded) {
            val activity = activity
            if (activity != null) {
                val mainActivity: MainActivityV2 = activity as MainActivityV2
                mainActivity.collapseMiniplayer()
                mainActivity.slidingUpPanelLayout.setTouchEnabled(false)
            }
        }
    }
}
