/*
 * Plays an episode video full screen. onCreate lets the host activity rotate with the sensor. Once
 * the view exists, each episode emitted by showEpisode fetches the user's feedback when an id
 * token is available, pushes the content into analytics, share and ad settings, and starts
 * playback through the parent's initializePlayer with the video URL and an http copy of it.
 * Callbacks from the parent drive the rest: onPlayerReady opens the analytics video session,
 * sendAnalyticsSessionReport closes it, and redirectToVideoSection marks the EndedVideo as ended
 * and leaves through the back button. shouldRedirect returns that same EndedVideo object.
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

class EpisodeVideoPlayerFragment : VideoPlayerFragment(), View.OnClickListener, IOnVideoEnded {
    
    companion object{
        const val TAG = "EpisodeVideoPlayerFragment"
        fun newInstance() = EpisodeVideoPlayerFragment()
    }

    private lateinit var backButton: ImageView
    private lateinit var progresBar: ProgressBar
    /**
     * Created in onViewCreated; calling shouldRedirect before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoEnded: EndedVideo
    private lateinit var playerView: StyledPlayerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The requested orientation is set on the host activity, not only on this fragment.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_full_video_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton = view.findViewById(R.id.back_button)
        backButton.setOnClickListener(this)
        playerView = view.findViewById(R.id.video_view)
        progresBar = view.findViewById(R.id.loading)

        // Create Video ended
        videoEnded = EndedVideo(ended = false, isPodcast = false, contentId = null, episodeId = null, currentTime = null)

        // Each emission reruns the whole setup, including a new initializePlayer call.
        mainActivityViewModel.showEpisode.observe(viewLifecycleOwner) { content ->
            val mainActivity: MainActivityV2 = requireActivity() as MainActivityV2
            // The cast throws if the host is not MainActivityV2; when getIdToken returns null, the
            // feedback request is skipped and playback still starts.
            mainActivity.getIdToken()?.let { idToken ->
                mainActivityViewModel.getUserFeedback(idToken, "video", content.id, object : UserFeedbackCallback {
                    override fun onComplete(authFeedback: ArrayList<AuthFeedback>) {
                        super.onComplete(authFeedback)
                        Log.d("ListenerProfile", "getUserFeedback onComplete")

                        // Returns early when the fragment has been detached by the time the
                        // callback runs and context is null.
                        FeedbackUtil.updateUserFeedback(context ?: return, authFeedback)
                    }

                    override fun onFailure() {
                        super.onFailure()
                        Log.d("ListenerProfile", "getUserFeedback onFailure")
                    }
                })
            }

            // These analytics extras are shared state, overwritten by each episode that is shown.
            AnalyticsManager.eventPropertiesExtras.putString("originType", (content).origin)
            AnalyticsManager.setContentBase(contentBase = content)
            ShareUtil.setVideoContentSlug(content.slug)

            // Obtener las preferencias de publicidad
            AdsManager.setAdvertisementSettings(content.advertisementSettings)

            val bundle = Bundle()
            bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, content.title.en)
            bundle.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                content.images.thumbnail.portrait
            )
            bundle.putInt("lm_media_type", 1)
            Log.d("TAG", "onViewCreated: $bundle")

            val videoUrl: Uri = Uri.parse(content.videoUrl)
            val videoUrl2: Uri = Uri.parse(content.videoUrl.replace("https://", "http://"))

            initializePlayer(videoUrl, videoUrl2, bundle, playerView)
        }

    }

    override fun onPlayerReady(){
        super.onPlayerReady()

        // contentDuration is in milliseconds and is divided down to whole seconds, truncating, so
        // 125999 ms gives 125; nothing is stored when player is null.
        player?.let { AnalyticsManager.eventPropertiesExtras.putInt("duration", (it.contentDuration / 1000).toInt()) }
        AnalyticsManager.startSession(MixPanelEvent.VideoSessionStart)
    }

    override fun onClick(view: View?) {
        // Compares the view by reference, so clicks from any other view are ignored.
        if(view == backButton) {
            activity?.onBackPressed()
        }
    }

    override fun onProgressBarVisibility(visibility: Int) {
        super.onProgressBarVisibility(visibility)
        // progresBar is assigned in onViewCreated, so a call before then throws.
        progresBar.visibility = visibility
    }

    override fun redirectToVideoSection() {
        super.redirectToVideoSection()
        // ended is set before the click, so anything reading shouldRedirect during the back
        // navigation already sees true.
        videoEnded.ended = true
        backButton.performClick()
    }

    override fun sendAnalyticsSessionReport() {
        super.sendAnalyticsSessionReport()
        player?.let {
            // Replaces the "duration" extra set in onPlayerReady, this time with player.duration
            // in milliseconds.
            AnalyticsManager.eventPropertiesExtras.putLong("duration", it.duration)
            AnalyticsManager.eventPropertiesExtras.putInt("percentComplete", percentComplete)
        }
        // Sent even when player is null, in which case the extras left from earlier calls go out
        // unchanged.
        AnalyticsManager.sendEvent(MixPanelEvent.VideoSessionEnd)
    }

    /**
     * Returns the same instance, so later changes to it are visible to the caller.
     */
    override fun shouldRedirect(): EndedVideo {
        return videoEnded
    }
}
