/*
 * Plays one video full screen on top of VideoPlayerFragment. Each videoContent emission from the
 * shared view model runs the same steps in order: check the favorite state, fetch the user's
 * feedback when an id token exists, push the content into analytics, sharing and ad settings,
 * build a metadata bundle, and start HLS playback. The portrait stream is preferred over the
 * landscape one. The base class's player listener calls back into the overridden hooks to show the
 * progress bar, start the analytics session on first ready and send the end report. At the end of
 * the video, videoEnded is marked as ended, and shouldRedirect hands that same object to whoever
 * asks.
 */
package com.raltalin.lamusica.ui20.fragment.player.video

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.IOnVideoEnded
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.raltalin.lamusica.util20.feedback.UserFeedbackCallback

/**
 * Relies on the base class for player setup and state. The host activity must be a MainActivityV2,
 * because the observer casts to it without a check.
 */
class FullVideoPlayerFragment : VideoPlayerFragment(), View.OnClickListener, IOnVideoEnded {
    private lateinit var playerView: StyledPlayerView
    private lateinit var backButton: ImageView
    private lateinit var progresBar: ProgressBar
    /**
     * Created fresh in each onViewCreated. Only its ended flag changes, in redirectToVideoSection,
     * and shouldRedirect returns this same instance, so callers see that later change.
     */
    private lateinit var videoEnded: EndedVideo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, which sets full-sensor orientation, so portrait is what
        // stays in effect.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_full_video_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(R.id.back_button)
        backButton.setOnClickListener(this)
        playerView = view.findViewById(R.id.video_view)
        progresBar = view.findViewById(R.id.loading)
        videoEnded = EndedVideo(false, false, null, null, null)
        // Tied to the view lifecycle, so emissions stop when the view is destroyed. Every emission
        // builds a new player for the new content through initializePlayer.
        mainActivityViewModel.videoContent.observe(viewLifecycleOwner, Observer {
            val ma: MainActivityV2 = activity as MainActivityV2
            ma.isFavorite(it.id)
            // Feedback is only requested when the activity returns an id token. Without one, this
            // step is skipped and the rest still runs.
            ma.getIdToken()?.let { idToken ->
                mainActivityViewModel.getUserFeedback(idToken, "video", it.id, object :
                    UserFeedbackCallback {
                    override fun onComplete(authFeedback: ArrayList<AuthFeedback>) {
                        super.onComplete(authFeedback)
                        Log.d("ListenerProfile", "getUserFeedback onComplete")
                        // The callback can arrive after the fragment has detached. In that case
                        // context is null and the update is dropped.
                        val ctx = this@FullVideoPlayerFragment.context ?: return
                        FeedbackUtil.updateUserFeedback(ctx, authFeedback)
                    }

                    override fun onFailure() {
                        super.onFailure()
                        Log.d("ListenerProfile", "getUserFeedback onFailure")
                    }
                })
            }
            // The origin is stored in the shared analytics extras before setContentBase, so later
            // events carry it.
            AnalyticsManager.eventPropertiesExtras.putString("originType", it.origin)
            AnalyticsManager.setContentBase(it)
            ShareUtil.setVideoContentSlug(it.slug)
            AdsManager.setAdvertisementSettings(it.advertisementSettings)
            val metaData = Bundle()
            metaData.putString(
                MediaMetadataCompat.METADATA_KEY_TITLE,
                it.title.en
            )
            metaData.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                it.images.thumbnail.portrait
            )
            // The value 1 is read back by the base class's prepareCastItem as the media type of
            // the CastItem.
            metaData.putInt(
                "lm_media_type",
                1
            )
            Log.d("TAG", "onViewCreated: $metaData")
            // Portrait wins when both streams exist. If neither stream exists, no player is
            // initialized for this content.
            if (it.file.portrait.m3u8 != null) {
                val mediaUri = Uri.parse(it.file.portrait.m3u8)
                val contentUri = Uri.parse(it.file.portrait.m3u8.replace("https://", "http://"))
                initializePlayer(
                    mediaUri,
                    contentUri,
                    metaData,
                    playerView
                )
            } else if (it.file.landscape.m3u8 != null) {
                val mediaUri = Uri.parse(it.file.landscape.m3u8)
                val contentUri = Uri.parse(it.file.landscape.m3u8.replace("https://", "http://"))
                initializePlayer(
                    mediaUri,
                    contentUri,
                    metaData,
                    playerView
                )
            }
        })
    }

    override fun onPlayerReady() {
        super.onPlayerReady()
        val player: SimpleExoPlayer? = this.player
        if (player != null) {
            // Duration goes from milliseconds to whole seconds, so 185400 becomes 185. It is
            // stored before the session starts on the next line.
            AnalyticsManager.eventPropertiesExtras.putInt(
                "duration",
                (player.contentDuration / 1000).toInt()
            )
        }
        AnalyticsManager.startSession(MixPanelEvent.VideoSessionStart)
    }

    override fun onClick(v: View?) {
        // Only the back button is wired to this listener. Any other view is ignored.
        if (v == backButton) {
            activity?.onBackPressed()
        }
    }

    override fun onProgressBarVisibility(visibility: Int) {
        super.onProgressBarVisibility(visibility)
        progresBar.visibility = visibility
    }

    override fun redirectToVideoSection() {
        super.redirectToVideoSection()
        // The flag is set before the click, so shouldRedirect already reports ended when the click
        // triggers the activity's back handling.
        videoEnded.ended = true
        backButton.performClick()
    }

    override fun sendAnalyticsSessionReport() {
        super.sendAnalyticsSessionReport()
        val player: SimpleExoPlayer? = this.player
        if (player != null) {
            // This overwrites the duration extra stored in onPlayerReady. This time the value is
            // in milliseconds, as a Long.
            AnalyticsManager.eventPropertiesExtras.putLong(
                "duration",
                player.getDuration()
            )
            AnalyticsManager.eventPropertiesExtras.putInt(
                "percentComplete",
                percentComplete
            )
        }
        // Sent after super has set the base class's already-sent flag, which stops the pause
        // timer, release and end-of-video paths from sending again.
        AnalyticsManager.sendEvent(MixPanelEvent.VideoSessionEnd)
    }

    override fun shouldRedirect(): EndedVideo {
        return videoEnded
    }

    companion object {
        const val TAG = "FullVideoPlayerFragment"
        /**
         * Takes no arguments: the content arrives later through the shared view model.
         */
        fun newInstance(): FullVideoPlayerFragment {
            return FullVideoPlayerFragment()
        }
    }
}
