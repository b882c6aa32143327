/*
 * Base fragment for player screens hosted in RecoveryActivity. It mirrors playback from the shared
 * MainActivityViewModel's music service connection onto a spinner, play/pause buttons, track
 * texts, a cover image and a connection alert card. onCreate wires observers for content id,
 * now-playing metadata and playback state. Subclasses call initializePlayerViews with their
 * inflated layout before playback-state events arrive, because that observer touches the buttons
 * and the alert card. Subclasses may override setTrackDuration and setNewMediaId to react to
 * metadata. Taps on play/pause go back to the view model through playContent.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.activity.RecoveryActivity
import com.raltalin.lamusica.ui20.fragment.radios.RadiosViewModel
import com.raltalin.lamusica.util20.InjectorUtils

private const val TAG = "AudioRecoveryPlayerFragment"

abstract class AudioRecoveryPlayerFragment : Fragment(), View.OnClickListener {

    // Player Views
    private lateinit var playerLoadingSpinner: LottieAnimationView
    private lateinit var playerPlay: ImageView
    private lateinit var playerPause: ImageView
    private lateinit var trackCover: ImageView
    private lateinit var trackTitle: TextView
    private lateinit var trackArtist: TextView
    private lateinit var trackAlbum: TextView
    /**
     * Slides into view when playback reports an app error and slides out on the next state with
     * any other error code.
     */
    private lateinit var connectionAlertLayout: CardView

    protected lateinit var mainActivityViewModel: MainActivityViewModel
    protected lateinit var radiosViewModel: RadiosViewModel
    /**
     * Replaced by each value the view model's contentId emits; it is protected so subclasses can
     * read the id currently requested.
     */
    protected var contentId = "CONTENT_ID"
    /**
     * Assigned by a cast in onCreate, which throws ClassCastException if the host activity is any
     * other type.
     */
    private lateinit var recoveryActivity: RecoveryActivity

    /**
     * Reads the current now-playing value directly, so the views show the track that is already
     * playing when the fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        resumeNowPlayingMetadata()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity == null){
            return
        }
        recoveryActivity = activity as RecoveryActivity
        radiosViewModel = ViewModelProvider(requireActivity()).get(RadiosViewModel::class.java)
        // Both view models are scoped to the activity, so they are shared with other fragments in
        // it; MainActivityViewModel is built through the InjectorUtils factory.
        mainActivityViewModel = ViewModelProvider(requireActivity(), InjectorUtils.provideMainActivityViewModel(requireContext()))
            .get(MainActivityViewModel::class.java)

        // A new content id shows the spinner until a settled state (paused, playing, none or
        // stopped) hides it again.
        mainActivityViewModel.contentId.observe(this,
            Observer<String> {
                contentId = it
                showHidePlayerLoadingSpiner(true)
            }
        )

        // Runs only while the fragment is added and metadata is non-null, then feeds both the
        // views and the duration hook.
        mainActivityViewModel.musicServiceConnection.nowPlaying.observe(
            this, Observer<android.support.v4.media.MediaMetadataCompat> { mediaMetadata ->
                if (isAdded && mediaMetadata != null) {
                    setPlayerMediaMetadata(mediaMetadata)
                    setTrackDuration(
                        mediaMetadata.getLong(
                            android.support.v4.media.MediaMetadataCompat
                                .METADATA_KEY_DURATION
                        )
                    )
                }
            }
        )

        mainActivityViewModel.musicServiceConnection.playbackState.observe(
            this, Observer<PlaybackStateCompat> { state ->
                if(isAdded) {
                    // Runs on every state change, before the error and state handling below.
                    mainActivityViewModel.checkPlaybackPosition()
                    // Error codes are checked first: skip-limit hides the spinner and logs, an app
                    // error shows the alert card, and any other code hides the card if it is
                    // visible. For example, an app-error state followed by a playing state with
                    // code 0 slides the card back out.
                    if (state.errorCode == PlaybackStateCompat.ERROR_CODE_SKIP_LIMIT_REACHED) {
                        showHidePlayerLoadingSpiner(false)
                        Log.d(TAG, state.errorMessage.toString())
                    } else if (state.errorCode == PlaybackStateCompat.ERROR_CODE_APP_ERROR) {
                        showHideAlertConnectionDialog(true)
                    } else if (connectionAlertLayout.visibility == View.VISIBLE){
                        showHideAlertConnectionDialog(false)
                    }
                    // Buffering, error, fast-forward, rewind and skip-to-next show the spinner.
                    // Fast-forward and rewind leave the buttons as they were, and states not
                    // listed leave every view unchanged.
                    when (state.state) {
                        PlaybackStateCompat.STATE_PAUSED -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_PAUSED")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(false)
                        }
                        PlaybackStateCompat.STATE_PLAYING -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_PLAYING")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(true)
                            // Each playing state also calls the view model's playContent again.
                            playContent(true)
                        }
                        PlaybackStateCompat.STATE_BUFFERING -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_BUFFERING")
                            showHidePlayerLoadingSpiner(true)
                            togglePlayPauseButtons(false)
                        }
                        PlaybackStateCompat.STATE_NONE -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_NONE")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(false)
                        }
                        PlaybackStateCompat.STATE_STOPPED -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_STOPPED")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(false)
                        }
                        PlaybackStateCompat.STATE_ERROR -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_ERROR")
                            showHidePlayerLoadingSpiner(true)
                            togglePlayPauseButtons(false)
                        }
                        PlaybackStateCompat.STATE_FAST_FORWARDING -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_FAST_FORWARDING")
                            showHidePlayerLoadingSpiner(true)
                        }
                        PlaybackStateCompat.STATE_REWINDING -> {
                            Log.d(TAG, "PlaybackStateCompat.STATE_REWINDING")
                            showHidePlayerLoadingSpiner(true)
                        }
                        PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                            Log.d(TAG, "STATE_SKIPPING_TO_NEXT")
                            showHidePlayerLoadingSpiner(true)
                            togglePlayPauseButtons(false)
                        }
                    }
                }
            }
        )
    }

    private fun resumeNowPlayingMetadata() {
        val mediaMetadata = mainActivityViewModel.musicServiceConnection.nowPlaying.value
        if (mediaMetadata != null) {
            val mediaId = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            // Only metadata carrying a non-empty media id is applied.
            if (mediaId.isNotEmpty()) {
                setPlayerMediaMetadata(mediaMetadata)
                setTrackDuration(mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
            }
        }
    }

    /**
     * Hook with an empty default; it receives the METADATA_KEY_DURATION value, which getLong gives
     * as 0 when the key is absent.
     */
    open fun setTrackDuration(duration: Long) {
    }

    protected fun initializePlayerViews(view: View) {
        playerLoadingSpinner = view.findViewById(R.id.player_loading_spinner)
        playerPlay = view.findViewById(R.id.player_play)
        playerPlay.setOnClickListener(this)
        playerPause = view.findViewById(R.id.player_pause)
        playerPause.setOnClickListener(this)
        trackCover = view.findViewById(R.id.track_cover)
        trackTitle = view.findViewById(R.id.track_title)
        // Selection lets a marquee ellipsize, if the layout sets one, scroll long titles.
        trackTitle.isSelected = true
        trackArtist = view.findViewById(R.id.track_artist)
        trackAlbum = view.findViewById(R.id.track_album)
        connectionAlertLayout = view.findViewById(R.id.conn_alert_layout)
    }

    override fun onClick(v: View?) {
        // Matches by view identity, so only the two buttons registered above react.
        when (v) {
            playerPlay -> playContent(true)
            playerPause -> playContent(false)
        }
    }

    /**
     * Hook with an empty default, called with the media id of each metadata applied.
     */
    open fun setNewMediaId(mediaId: String) {
    }

    private fun playContent(shouldPlay: Boolean) {
        if (shouldPlay){
            mainActivityViewModel.playContent()
        } else {
            mainActivityViewModel.pauseContent()
        }
    }

    private fun setPlayerMediaMetadata(mediaMetadata: MediaMetadataCompat) {
        val mediaId = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        setNewMediaId(mediaId)
        // Observes stationImage with the view's lifecycle, so the cover reloads whenever the image
        // URL changes and stops when the view is destroyed. Glide shows the placeholder while
        // loading and caches the fetched data on disk.
        mainActivityViewModel.stationImage.observe(
            viewLifecycleOwner,
            Observer<String> { imageUrl ->
                Glide.with(requireContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(trackCover)
            }
        )
        trackTitle.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        trackArtist.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        trackAlbum.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
    }

    private fun showHidePlayerLoadingSpiner(show: Boolean) {
        if (isAdded){
            // The views may not be inflated yet when playback events arrive
            if (::playerLoadingSpinner.isInitialized) {
                playerLoadingSpinner.visibility = if (show) View.VISIBLE else View.INVISIBLE
                // Pausing the Lottie animation when hiding keeps it from running while invisible.
                if (show) playerLoadingSpinner.playAnimation() else playerLoadingSpinner.pauseAnimation()
            }
        }
    }

    private fun togglePlayPauseButtons(isPlaying: Boolean) {
        if (isAdded) {
            // INVISIBLE rather than GONE keeps both buttons' layout space, so swapping them does
            // not shift the layout.
            playerPlay.visibility = if (isPlaying) View.INVISIBLE else View.VISIBLE
            playerPause.visibility = if (isPlaying) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun showHideAlertConnectionDialog(show: Boolean) {
        if (show) showDialogAnimation(connectionAlertLayout) else hideDialogAnimation(connectionAlertLayout)
    }

    private fun showDialogAnimation(bottomNavOptionsLayout: View) {
        // The card is made visible before sliding back to translation 0, so the movement is seen.
        // The listener adds nothing beyond the default.
        bottomNavOptionsLayout.visibility = View.VISIBLE
        bottomNavOptionsLayout.animate()
            .translationY(0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(anim: Animator) {
                    super.onAnimationEnd(anim)
                }
            })
    }

    private fun hideDialogAnimation(bottomNavOptionsLayout: View) {
        // Slides the card down by its own height over 300 ms and sets it GONE only once the
        // animation ends. If the card was never laid out, its height is 0 and it simply disappears
        // after the delay.
        bottomNavOptionsLayout.animate()
            .translationY(bottomNavOptionsLayout.height.toFloat())
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(anim: Animator) {
                    super.onAnimationEnd(anim)
                    bottomNavOptionsLayout.visibility = View.GONE
                }
            })
    }
}
