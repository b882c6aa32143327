package com.raltalin.lamusica.ui20.fragment.player.audio

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.feedback.FeedbackUtil

/**
 * The player of the latest chart (MainActivityV2.showTop): the chart's tracks play as its playlist,
 * with the playlist player's layout, like/dislike of the playing track and the user's feedback.
 */
class ChartPlayerFragment : AudioPlayerFragment() {
    companion object {
        fun newInstance() = ChartPlayerFragment()
        const val TAG = "ChartPlayerFragment"
    }

    private lateinit var playerPosition: TextView
    private lateinit var playerDuration: TextView
    private lateinit var playerProgressBar: ProgressBar
    private var trackDuration: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_playlist_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializePlayerViews(view)
        val nextBtn = view.findViewById<ImageView>(R.id.player_next)
        playerPosition = view.findViewById(R.id.player_position)
        playerProgressBar = view.findViewById(R.id.player_progress_bar)
        playerDuration = view.findViewById(R.id.player_duration)
        view.findViewById<View>(R.id.web_view_ads_container).visibility = View.INVISIBLE
        view.findViewById<View>(R.id.more_info_button).visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.top_handler).setOnClickListener {
            (activity as MainActivityV2).collapseMiniplayer()
        }

        thumbUp.visibility = View.VISIBLE
        thumbDown.visibility = View.VISIBLE
        miniplayerLayout.setOnClickListener {
            (activity as MainActivityV2).expandMiniplayer()
        }

        // The chart's tracks are played as the playlist they belong to.
        mainActivityViewModel.chart.observe(viewLifecycleOwner) { chart ->
            chart.tracks.firstOrNull()?.playlist?.id?.takeIf { it.isNotEmpty() }?.let { playlistId ->
                Log.d(TAG, "chart ${chart.id}: playlist $playlistId")
                val extras = Bundle().apply {
                    putString(MediaNavigationUtil.MEDIA_ID, playlistId)
                    putString(MediaNavigationUtil.MEDIA_TYPE, "playlist")
                    putBoolean(MediaNavigationUtil.MEDIA_RESUMED, false)
                }
                mainActivityViewModel.playFromMediaId(playlistId, extras)
            }
        }

        mainActivityViewModel.mediaPosition.observe(viewLifecycleOwner) {
            playerPosition.text = timestampToMSS(it)
            if (trackDuration > 0) {
                playerProgressBar.progress = (it * 100 / trackDuration).toInt()
            }
        }

        mainActivityViewModel.contentId.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                onFavorite(it, "playlists")
                onShare(it, "playlist")
                (activity as MainActivityV2).getIdToken { idToken ->
                    idToken?.let { token ->
                        mainActivityViewModel.getUserFeedback(token, "playlist", it, ProfileFeedbackCallback(this))
                    }
                }
            }
        }

        if (mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
            mainActivityViewModel.musicServiceConnection.transportControls?.let { transportControls ->
                nextBtn.setOnClickListener {
                    showHidePlayerLoadingSpiner(show = true)
                    transportControls.skipToNext()
                }
            }
        } else {
            Toast.makeText(context, R.string.content_connection_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun setTrackDuration(duration: Long) {
        super.setTrackDuration(duration)
        if (isAdded && this::playerDuration.isInitialized) {
            trackDuration = duration
            playerDuration.text = timestampToMSS(duration)
        }
    }

    override fun onLikeDislike(trackId: String) {
        super.onLikeDislike(trackId)
        thumbUp.setOnClickListener {
            (activity as MainActivityV2).onLikeDislike(trackId, contentId, "track", "like",
                FirstLikeDislikeCallback(this, trackId, activity as MainActivityV2)
            )
        }
        thumbDown.setOnClickListener {
            (activity as MainActivityV2).onLikeDislike(trackId, contentId, "track", "dislike",
                SecondLikeDislikeCallback(this, trackId, activity as MainActivityV2)
            )
        }
    }

    override fun toggleLikeDislikeButton(trackId: String) {
        super.toggleLikeDislikeButton(trackId)
        // 100 is disliked, 101 liked, 102 neither.
        when (FeedbackUtil.hasUserLikeOrDislikeTrack(requireContext(), trackId)) {
            100 -> {
                thumbUp.setImageResource(R.drawable.ic_thumb_up)
                thumbDown.setImageResource(R.drawable.ic_thumb_down_red)
            }
            101 -> {
                thumbUp.setImageResource(R.drawable.ic_thumb_up_red)
                thumbDown.setImageResource(R.drawable.ic_thumb_down)
            }
            102 -> {
                thumbUp.setImageResource(R.drawable.ic_thumb_up)
                thumbDown.setImageResource(R.drawable.ic_thumb_down)
            }
        }
    }
}
