/*
 * Plays a podcast episode's video in a fragment that holds two player views, one for portrait and
 * one for landscape, each with its own back, share, follow and like/dislike controls. When the
 * activity view model publishes an episode, the observer picks a start position, starts a
 * listening session and hands the stream to the inherited initializePodcastPlayer. The favorite
 * and feedback icons are set from activity state and then refreshed through callbacks. Orientation
 * changes move the single player between the two views, and onDestroy ends the session at the
 * player's last position.
 */
package com.raltalin.lamusica.ui20.fragment.player.video

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.UserPodcastSession
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.IOnVideoEnded
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.favorites.FavoriteCallback
import com.raltalin.lamusica.util20.feedback.FeedbackCallback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager

/**
 * Every control exists twice, once per orientation, so each state change below updates both copies
 * together to keep the two layouts in step.
 */
class PodcastVideoPlayerFragment : VideoPlayerFragment(), View.OnClickListener, IOnVideoEnded {

    private lateinit var portraitBackButton: ImageView

    private lateinit var portraitShare: ImageView

    private lateinit var portraitFollow: ImageView

    private lateinit var portraitThumbUp: ImageView

    private lateinit var portraitThumbDown: ImageView

    private lateinit var landscapeBackButton: ImageView

    private lateinit var landscapeShare: ImageView

    private lateinit var landscapeFollow: ImageView

    private lateinit var landscapeThumbUp: ImageView

    private lateinit var landscapeThumbDown: ImageView

    /**
     * Holds 102, the same code that toggleLikeDislikeButton maps to neither thumb being
     * highlighted.
     */
    private var LIKE_STATE = 102

    private lateinit var portraitPlayerView: StyledPlayerView

    private lateinit var landscapePlayerView: StyledPlayerView

    private lateinit var progresBar: ProgressBar

    /**
     * State that this fragment shares with its base class: the observer fills in contentId and
     * episodeId, redirectToVideoSection sets ended, and shouldRedirect stamps currentTime on each
     * call.
     */
    private lateinit var videoEnded: EndedVideo


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager, as
        // fragments require.
        return inflater.inflate(R.layout.podcast_video_player_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        portraitBackButton = view.findViewById(R.id.portrait_back_button)
        portraitBackButton.setOnClickListener(this)

        portraitFollow = view.findViewById(R.id.portrait_ic_follow)
        portraitFollow.setOnClickListener(this)

        portraitShare = view.findViewById(R.id.portrait_ic_share)
        portraitShare.setOnClickListener(this)

        // The thumb buttons get no listener here, because their handlers need the episode id and
        // are set in the observer.
        portraitThumbUp = view.findViewById(R.id.portrait_ic_thumb_up)

        portraitThumbDown = view.findViewById(R.id.portrait_ic_thumb_down)

        portraitPlayerView = view.findViewById(R.id.portrait_video_view)

        landscapeBackButton = view.findViewById(R.id.landscape_back_button)
        landscapeBackButton.setOnClickListener(this)

        landscapeFollow = view.findViewById(R.id.landscape_ic_follow)
        landscapeFollow.setOnClickListener(this)
        // Both follow buttons are hidden right after their listeners are set, but the observer and
        // onClick still update their icons.
        portraitFollow.visibility = View.GONE
        landscapeFollow.visibility = View.GONE

        landscapeShare = view.findViewById(R.id.landscape_ic_share)
        landscapeShare.setOnClickListener(this)

        landscapeThumbUp = view.findViewById(R.id.landscape_ic_thumb_up)

        landscapeThumbDown = view.findViewById(R.id.landscape_ic_thumb_down)

        landscapePlayerView = view.findViewById(R.id.landscape_video_view)

        progresBar = view.findViewById(R.id.loading)

        // A new instance is made for each view; its ids stay unset until the first episode is
        // observed.
        videoEnded = EndedVideo(false, true, null, null, null)

        // The observer runs for every published episode and reassigns all listeners, so each click
        // captures the latest episode and podcast ids.
        mainActivityViewModel.podcastEpisode.observe(
            viewLifecycleOwner
        ) { episode: PodcastEpisodeV2 ->
            val mediaSourceId = mainActivityViewModel.podcastId.value as String

            val mainActivity: MainActivityV2 = activity as MainActivityV2
            val inFavorite = mainActivity.isFavorite(mediaSourceId)

            portraitFollow.setImageResource(
                if (inFavorite)
                    R.drawable.ic_base_favorite_r24 else
                    R.drawable.ic_base_favorite_w24
            )

            landscapeFollow.setImageResource(
                if (inFavorite)
                    R.drawable.ic_base_favorite_r24 else
                    R.drawable.ic_base_favorite_w24
            )

            // The thumb icons are restored from stored feedback before their click handlers are
            // attached.
            toggleLikeDislikeButton(episode.id)

            portraitThumbUp.setOnClickListener { onLikeDislike(mainActivity, episode.id, mediaSourceId, true) }

            landscapeThumbUp.setOnClickListener { onLikeDislike(mainActivity, episode.id, mediaSourceId, true) }

            portraitThumbDown.setOnClickListener { onLikeDislike(mainActivity, episode.id, mediaSourceId, false) }

            landscapeThumbDown.setOnClickListener { onLikeDislike(mainActivity, episode.id, mediaSourceId, false) }

            portraitShare.setOnClickListener{
                // The fragment itself is passed as the share context, with "podcasts" as the
                // content type.
                ShareUtil.onShare(this, episode.id, "podcasts")
                AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "share",ShareType.episodeShare)
            }

            landscapeShare.setOnClickListener {
                ShareUtil.onShare(this, episode.id, "podcasts")
                AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "share",ShareType.episodeShare)
            }

            // If the start position parameter is present, use it but remove
            // it for further calls
            var seekTo = MediaNavigationUtil.extras
                .getLong("com.raltalin.lamusica.MEDIA_START_POSITION")
            // A value of 0 counts as absent; a nonzero value is removed so that a later emission
            // or episode does not reuse it.
            if (seekTo != 0L) {
                MediaNavigationUtil.extras
                    .remove("com.raltalin.lamusica.MEDIA_START_POSITION")
            }

            // This value is multiplied by 1000 below and compared with millisecond positions, so
            // it is taken as seconds.
            val duration = episode.duration.seconds
            // The listening time already recorded for this episode seeds the new session.
            val sessionLife = PodcastSessionManager.getEpisodeListeningDuration(
                mediaSourceId,
                episode.id
            )
            val episodeSession =
                UserPodcastSession(mediaSourceId, episode.id, sessionLife)

            // Fall back to the saved position of the episode
            if (seekTo == 0L) {
                seekTo =
                    PodcastSessionManager.getEpisodePositionMillis(mediaSourceId, episode.id)
            }

            /**
             * Removing 15 seconds to avoid media playing from the ending moment
             * By default, time will be handled as milliseconds
             */
            if (duration > 0 && seekTo >= (duration * 1_000) - 15_000) {
                // Example: a 600 second episode gives 600000 ms and a limit of 585000, so a saved
                // position of 590000 restarts at 0. A duration of 0 skips the check entirely.
                seekTo = 0L
            }

            // Episode ID included to identify current episode session
            PodcastSessionManager.startSession(episodeSession)

            initializePodcastPlayer(
                episode.id,
                Uri.parse(episode.videoUrl),
                Uri.parse(episode.videoUrl.replace("https://", "http://")),
                portraitPlayerView,
                seekTo
            )
            // The ids are recorded only after playback starts, so shouldRedirect reports the
            // episode now playing.
            videoEnded.apply {
                this.contentId = mediaSourceId
                this.episodeId = episode.id
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session is stopped only when a player exists and a session is active, using the
        // player's position in milliseconds.
        if (null != player && PodcastSessionManager.getIsSessionActive()) {
            PodcastSessionManager.stopSession(player!!.currentPosition)
        }
    }

    override fun onClick(view: View?) {

        // Clicks from either orientation's copy of a control are handled the same way.
        if (view == portraitBackButton || view == landscapeBackButton) {

            activity?.onBackPressed()

        } else if (view == portraitFollow || view == landscapeFollow) {

            val sourceId = mainActivityViewModel.podcastId.value as String

            val mainActivity: MainActivityV2 = activity as MainActivityV2
            // The favorite outcome arrives in onComplete, which sets both icons. onFailure leaves
            // the icons unchanged.
            mainActivity.onFavorite(
                sourceId,
                "podcasts",
                object : FavoriteCallback {
                    override fun onComplete(isFavorite: Boolean) {
                        portraitFollow.setImageResource(
                            if (isFavorite)
                                R.drawable.ic_base_favorite_r24 else
                                R.drawable.ic_base_favorite_w24
                        )
                        landscapeFollow.setImageResource(
                            if (isFavorite)
                                R.drawable.ic_base_favorite_r24 else
                                R.drawable.ic_base_favorite_w24
                        )
                    }

                    override fun onFailure() {

                    }
                }
            )

        }

    }

    /**
     * The local loading indicator mirrors whatever visibility the base class reports.
     */
    override fun onProgressBarVisibility(visibility: Int) {
        super.onProgressBarVisibility(visibility)
        progresBar.visibility = visibility
    }

    override fun redirectToVideoSection() {
        super.redirectToVideoSection()
        // The ended flag is set before leaving, so a shouldRedirect call after this point sees the
        // video as finished.
        videoEnded.ended = true
        // Leaving reuses the back button's click path, which goes through onClick to
        // onBackPressed.
        portraitBackButton.performClick()
    }

    override fun shouldRedirect(): EndedVideo {
        // currentTime becomes null when no player exists.
        videoEnded.currentTime = player?.currentPosition
        return videoEnded
    }

    companion object {

        /**
         * The tag reference for class logs.
         */
        const val TAG = "PodcastVideoPlayerFragment"

        /**
         * No arguments are stored, because the episode comes from the shared view model.
         */
        fun newInstance(): PodcastVideoPlayerFragment {
            return PodcastVideoPlayerFragment()
        }
    }

    private fun onLikeDislike(mainActivity: MainActivityV2, episodeId: String, sourceId: String, like: Boolean) {
        mainActivity.onLikeDislike(
            episodeId,
            sourceId,
            "episode",
            if (like) "like" else "dislike",
            object : FeedbackCallback {
                override fun onComplete(isSuccessful: Boolean) {
                    super.onComplete(isSuccessful)
                    // The isAdded guard matters because toggleLikeDislikeButton calls
                    // requireContext, which throws once the fragment is detached.
                    if (isAdded) toggleLikeDislikeButton(episodeId)
                }
                override fun onFailure() {
                    super.onFailure()
                    // When the fragment has no context, the elvis return exits silently and no
                    // toast is shown.
                    Toast.makeText(context ?: return, mainActivity.getString(R.string.failure_action), Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun toggleLikeDislikeButton(episodeId: String) {
        // A result of 101 highlights thumb up and 100 highlights thumb down; 102 highlights
        // neither, and any other value leaves all four icons as they were.
        when (FeedbackUtil.hasUserLikeOrDislikeTrack(requireContext(), episodeId))
        {
            101 -> {
                portraitThumbUp.setImageResource(R.drawable.ic_thumb_up_red)
                portraitThumbDown.setImageResource(R.drawable.ic_thumb_down)
                landscapeThumbUp.setImageResource(R.drawable.ic_thumb_up_red)
                landscapeThumbDown.setImageResource(R.drawable.ic_thumb_down)
            }
            100 -> {
                portraitThumbUp.setImageResource(R.drawable.ic_thumb_up)
                portraitThumbDown.setImageResource(R.drawable.ic_thumb_down_red)
                landscapeThumbUp.setImageResource(R.drawable.ic_thumb_up)
                landscapeThumbDown.setImageResource(R.drawable.ic_thumb_down_red)
            }
            102 -> {
                portraitThumbUp.setImageResource(R.drawable.ic_thumb_up)
                portraitThumbDown.setImageResource(R.drawable.ic_thumb_down)
                landscapeThumbUp.setImageResource(R.drawable.ic_thumb_up)
                landscapeThumbDown.setImageResource(R.drawable.ic_thumb_down)
            }
            else -> {}
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any orientation other than portrait uses the landscape player view
        val isLandscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT

        portraitPlayerView.visibility = if(isLandscape) View.GONE else View.VISIBLE
        landscapePlayerView.visibility = if(isLandscape) View.VISIBLE else View.GONE

        // switchTargetView moves the one player from the view just hidden to the one just shown.
        // Rotating to landscape, for example, moves it from portrait to landscape. Focus then goes
        // to the visible view so its controls respond.
        if (null != player) {
            StyledPlayerView.switchTargetView(
                player!!,
                if (isLandscape) portraitPlayerView else landscapePlayerView,
                if (isLandscape) landscapePlayerView else portraitPlayerView
            )
            if (isLandscape)
                landscapePlayerView.requestFocus() else
                portraitPlayerView.requestFocus()
        }

    }
}
