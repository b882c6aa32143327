/*
 * Shows a full-screen dialog with one podcast episode's artwork, title, description and actions.
 * The parent podcast's id, name and favorite flag come from the fragment arguments, and the
 * episode itself comes from the activity-scoped MainActivityViewModel. Each new podcastEpisode
 * value rebinds the share, favorite, like, dislike and video buttons to that episode and reloads
 * its image. The favorites LiveData keeps the heart icon current. Every action is handed to
 * MainActivityV2, so the dialog must be hosted by that activity, and like or dislike results come
 * back through a FeedbackCallback that redraws the thumbs.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode

import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.ui.view.BottomSheetLayout
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.feedback.FeedbackCallback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil

/**
 * Argument keys. onViewCreated reads the same literal strings, so a changed value here must also
 * be changed there.
 */
const val PODCAST_PARENT_TITLE = "podcast_parent_name"
const val PODCAST_PARENT_ID = "podcast_parent_id"
const val EPISODE_INDEX = "episode_index"
const val EPISODE_FAVORITED = "podcast_favorited"

/**
 * Feedback states returned by FeedbackUtil. toggleLikeDislikeButton matches on the same literals,
 * 100, 101 and 102, rather than on these names.
 */
const val EPISODE_DISLIKE = 100
const val EPISODE_LIKE = 101
const val EPISODE_NONE = 102

class EpisodeDetailDialogFragment : DialogFragment(), View.OnClickListener {
    
    private lateinit var bottomSheetLayout: BottomSheetLayout

    private lateinit var dismissButton: ImageView
    private lateinit var episodeLayout: ConstraintLayout
    internal lateinit var episodeBackground: FrameLayout
    internal lateinit var episodeImage: ImageView
    private lateinit var episodeTitle: TextView
    private lateinit var episodeDescription: TextView
    internal lateinit var episodeAudioPlayer: LinearLayout
    private lateinit var episodeVideoPlayer: LinearLayout
    internal lateinit var episodeFavorited: ImageView
    private lateinit var episodeLike: ImageView
    private lateinit var episodeDislike: ImageView
    private lateinit var episodeShare: ImageView

    internal lateinit var mainActivityViewModel: MainActivityViewModel

    private val LIKE_STATE = 102

    /**
     * The size is set here because the dialog's window exists by the time onStart runs. This makes
     * the dialog fill the screen instead of wrapping its content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.UserAuth_DialogFragment)

        // If there is no activity yet, mainActivityViewModel stays uninitialized and the lateinit
        // access in onViewCreated would throw. The view model is scoped to the activity, so the
        // dialog shares its favorites and current episode.
        if (activity != null) {
            val app = requireContext()
            mainActivityViewModel = ViewModelProvider(requireActivity(), InjectorUtils.provideMainActivityViewModel(app)).get(MainActivityViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.episode_detail_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Bottom Sheet
        bottomSheetLayout = view.findViewById(R.id.bottomsheet_episode_detail)

        // Views
        dismissButton = view.findViewById(R.id.dismiss_button)
        dismissButton.setOnClickListener(this)

        // Podcast Episodes
        episodeLayout = view.findViewById(R.id.episode_layout)
        episodeBackground = view.findViewById(R.id.episode_background)
        episodeImage = view.findViewById(R.id.track_cover)
        episodeTitle = view.findViewById(R.id.episode_title)
        episodeDescription = view.findViewById(R.id.episode_description)
        episodeAudioPlayer = view.findViewById(R.id.episode_audio_player)
        episodeVideoPlayer = view.findViewById(R.id.episode_video_player)
        episodeFavorited = view.findViewById(R.id.episode_favorited)
        episodeShare = view.findViewById(R.id.episode_share)
        episodeLike = view.findViewById(R.id.episode_thumb_up)
        episodeDislike = view.findViewById(R.id.episode_thumb_down)

        // Missing arguments leave these values null. The click handlers below force-unwrap the id
        // and the name, so callers must always supply both.
        val podcastParentId = arguments?.getString("podcast_parent_id")
        val podcastParentName = arguments?.getString("podcast_parent_name")
        val favorited = arguments?.getBoolean("podcast_favorited")
        val episodeIndex = arguments?.getInt("episode_index")

        // Shows the heart from the argument first, until the favorites observer reports the
        // current state.
        favorited?.let {
            episodeFavorited.setImageResource(if (it) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
        }

        // Runs on every change to the favorites list and asks the activity about this podcast, so
        // the icon follows favorite changes made anywhere in the app.
        mainActivityViewModel.favorites.observe(viewLifecycleOwner, {

            val mainActivity = activity as MainActivityV2

            val favorite = mainActivity.isFavorite(podcastParentId!!)
            episodeFavorited.setImageResource(if (favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
        })

        // The listeners are set again for each new episode, so every handler works on the current
        // episode rather than the first one shown.
        mainActivityViewModel.podcastEpisode.observe(viewLifecycleOwner, { episode ->

            episodeShare.setOnClickListener {

                // Puts the ids and titles into the shared analytics extras before the share event
                // is sent.
                AnalyticsManager.eventPropertiesExtras.putString("temporalId", podcastParentId)
                AnalyticsManager.eventPropertiesExtras.putString("temporalTitle", podcastParentName)
                AnalyticsManager.eventPropertiesExtras.putString("temporalEpisodeId", episode.id)
                AnalyticsManager.eventPropertiesExtras.putString("temporalEpisodeTitle", episode.title)

                ShareUtil.onShare(this@EpisodeDetailDialogFragment, episode.id, "podcasts", bottomSheetLayout)
                AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "share", ShareType.episodeShare)

            }

            val mainActivity = activity as MainActivityV2

            episodeFavorited.setOnClickListener {

                // Favoriting applies to the parent podcast, not to the episode; the callback
                // receives this fragment.
                mainActivity.onFavorite(podcastParentId!!, "podcasts", EpisodeFavoriteCallback(this@EpisodeDetailDialogFragment))
            }

            // Draws the thumbs from the feedback already stored for this episode before the user
            // clicks anything.
            toggleLikeDislikeButton(episode.id)

            episodeLike.setOnClickListener {

                onLikeDislike(mainActivity, episode.id, episode.title, podcastParentId!!, podcastParentName!!, true)
            }

            episodeDislike.setOnClickListener {

                onLikeDislike(mainActivity, episode.id, episode.title, podcastParentId!!, podcastParentName!!, false)
            }

            // The video button appears only when the episode has a non-empty video URL.
            val hideVideoLayout = episode.videoUrl.isEmpty()
            episodeVideoPlayer.visibility = if (hideVideoLayout) View.GONE else View.VISIBLE

            episodeVideoPlayer.setOnClickListener {

                // These shared navigation extras must be filled before playPodcastVideo is called.
                // Setting the resumed flag to false and the start position to 0 starts the episode
                // from the beginning.
                MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastParentId)
                MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", episode.id)
                MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                MediaNavigationUtil.extras.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0)

                mainActivity.sendAnalyticsSessionReport()

                val podcast = mainActivityViewModel.podcast.value

                podcast?.let {
                    AnalyticsManager.setContentBase(it)
                }

                mainActivity.playPodcastVideo(podcastParentId!!, episode, SourceType.PODCAST)
                // Closes the dialog once playback has been handed to the activity.
                dismiss()
            }

            // Image
            val imageUrl = episode.image

            // Loads the artwork as a bitmap, showing a placeholder meanwhile. EpisodeImageTarget
            // receives the result together with the activity, the episode and the parent id.
            // DiskCacheStrategy.DATA caches the fetched source data on disk.
            Glide.with(requireContext())
                .asBitmap()
                .load(imageUrl)
                .error(Glide.with(requireContext()).asBitmap().load(imageUrl.replace("https://", "http://")))
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(EpisodeImageTarget(this@EpisodeDetailDialogFragment, mainActivity, episode, podcastParentId))

            episodeTitle.text = episode.title
            episodeDescription.text = episode.description

            // Stretches the spacing between words so that each line of the description fills the
            // full width.
            episodeDescription.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        })

    }

    override fun onClick(v: View?) {

        // Only the dismiss button uses this listener; every other button has its own lambda.
        when (v) {

            dismissButton -> dismiss()
        }
    }

    private fun onLikeDislike(mainActivity: MainActivityV2, episodeId: String, episodeTitle: String,
                              podcastId: String, podcastTitle: String, like: Boolean) {

        // The activity sends the feedback. The callback redraws the thumbs when the call completes
        // and shows a short toast when it fails.
        mainActivity.onLikeDislike(episodeId, podcastId, "episode", if (like) "like" else "dislike", object : FeedbackCallback {
            override fun onComplete(isSuccessful: Boolean) {
                super.onComplete(isSuccessful)
                // toggleLikeDislikeButton calls requireContext, which throws once the fragment is
                // detached, and this callback can arrive after the dialog has closed.
                if (isAdded) toggleLikeDislikeButton(episodeId)
            }

            override fun onFailure() {
                super.onFailure()

                Toast.makeText(mainActivity, mainActivity.getString(R.string.failure_action), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun toggleLikeDislikeButton(episodeId: String) {

        // For example, a stored like returns 101 (EPISODE_LIKE), which shows a red thumb up and a
        // plain thumb down. Any value other than these three leaves the icons unchanged.
        when (FeedbackUtil.hasUserLikeOrDislikeTrack(requireContext(), episodeId)) {
            100 -> {

                episodeLike.setImageResource(R.drawable.ic_thumb_up)
                episodeDislike.setImageResource(R.drawable.ic_thumb_down_red)
            }
            101 -> {

                episodeLike.setImageResource(R.drawable.ic_thumb_up_red)
                episodeDislike.setImageResource(R.drawable.ic_thumb_down)
            }
            102 -> {

                episodeLike.setImageResource(R.drawable.ic_thumb_up)
                episodeDislike.setImageResource(R.drawable.ic_thumb_down)
            }
        }
    }
}
