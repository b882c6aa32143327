/*
 * Shows one piece of homepage content as a card that plays its video on a loop, or shows a still
 * image instead. newInstance stores the content in the arguments, and the later callbacks read it
 * back from there. onViewCreated decides whether video is allowed, from the activity's device and
 * bandwidth flags and whether the content has a video URL, and then calls setupView. The player is
 * created lazily in setupView and released in onPause, and onResume builds it again. Video comes
 * from a local copy in the app's external Downloads folder when one exists; otherwise the remote
 * URL is streamed.
 */
package com.raltalin.lamusica.ui20.fragment.home

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType
import java.io.File

class VideoCardFragment : Fragment(), Player.Listener {

    private lateinit var videoCard: CardView
    private lateinit var fallbackImage: ImageView
    private lateinit var playerView: StyledPlayerView

    /**
     * This is null until setupView first runs and again after onPause. setupView creates a new
     * player whenever it finds null.
     */
    private var player: ExoPlayer? = null

    private var videoEnabled = false
    /**
     * Starts as true but is always overwritten in onViewCreated before setupView reads it.
     */
    private var isHighPerformingDevice = true

    companion object {
        private const val ARG_CONTENT = "HomepageContent"

        /**
         * The fragment must be built through here, because requireArguments in onViewCreated and
         * setupView throws when no arguments were set.
         */
        fun newInstance(homepageContent: HomepageContent): VideoCardFragment {
            return VideoCardFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_CONTENT, homepageContent)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_video_card, container, false)

        // These views are valid only after onCreateView. Both setupView branches touch them.
        videoCard = view.findViewById(R.id.video_card)
        fallbackImage = view.findViewById(R.id.fallback_image)
        playerView = view.findViewById(R.id.player_view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val homepageContent = requireArguments().getSerializable(ARG_CONTENT) as HomepageContent
        val activity = requireActivity() as MainActivityV2
        // Tapping the card asks the activity to play the content, passing its ids and type with
        // MEDIA_RESUMED set to false.
        videoCard.setOnClickListener {
            val extras = Bundle().apply {
                putString("com.raltalin.lamusica.MEDIA_ID", homepageContent.contentId)
                putString("com.raltalin.lamusica.MEDIA_TYPE", homepageContent.type)
                putString("com.raltalin.lamusica.MEDIA_PARENT_ID", homepageContent.parentId)
                putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
            }
            activity.playFromMediaId(
                homepageContent.contentId,
                extras,
                true,
                SourceType.HOME
            )
        }

        // Video needs both a high-performing device and POOR_BANDWIDTH being exactly false;
        // otherwise the image path is used.
        isHighPerformingDevice =
            (activity.isHighPerformingDevice && activity.POOR_BANDWIDTH == false)
        // True only when videos is non-null and non-empty.
        videoEnabled = homepageContent.videos.isNullOrEmpty() == false

        setupView()
    }


    override fun onResume() {
        super.onResume()
        // onPause released the player, so returning to the screen must set it up again. The image
        // path needs nothing redone.
        if (videoEnabled) {
            setupView()
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops playback before releasing. Clearing the field lets setupView create a new player
        // on resume.
        player?.apply {
            playWhenReady = false
            release()
        }

        player = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Normally onPause has already cleared the player; this releases one that is somehow still
        // held.
        val exoPlayer = player
        exoPlayer?.let {
            if (it.isPlaying) {
                it.stop() // Stops the playback
            }
            it.release() // Releases the resources held by the player
            player = null
        }

    }

    /**
     * Builds a player with the default configuration. The view uses a transparent shutter, keeps
     * the last frame on reset, and fills its frame while the video is cropped to fit. Registering
     * this fragment as a listener routes end-of-playback events to the callbacks below.
     */
    private fun setupPlayer() {
        player = ExoPlayer.Builder(requireContext())
            .build()

        player?.let {
            playerView.player = it
            playerView.setShutterBackgroundColor(Color.TRANSPARENT)
            playerView.setKeepContentOnPlayerReset(true)
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)

            it.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            // Add listener to video playback
            it.addListener(this)
        }
    }

    /** Refreshes the view when playback ends while video is enabled. */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        // setupView reuses the existing player, so playback that ends reloads and restarts the
        // same item.
        if (!isPlaying && player?.playbackState == Player.STATE_ENDED) {
            if (videoEnabled) {
                setupView()
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Only the ended state triggers the reload.
        if (playbackState == Player.STATE_ENDED) {
            if (videoEnabled) {
                setupView()
            }
        }
    }

    private fun setupView() {

        val homepageContent = requireArguments().getSerializable(ARG_CONTENT) as HomepageContent
        // Video is used only when both flags allow it; otherwise the square image is loaded into
        // fallbackImage.
        if (isHighPerformingDevice && videoEnabled) {
            var urlToPlay = homepageContent.videos

            // Extract the file name from the URL
            val fileName = homepageContent.id + "-" + urlToPlay.substring(urlToPlay.lastIndexOf('/') + 1)

            // Every failure path logs and falls back to streaming the remote URL, so a media item
            // is always produced.
            val mediaItem = try {
                // This directory can be null when external storage is unavailable, which is
                // handled by the branch below.
                val downloadDirectory = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                if (downloadDirectory != null) {
                    val filePath = File(downloadDirectory, fileName)
                    if (filePath.exists()) {
                        MediaItem.fromUri(Uri.fromFile(filePath))
                    } else {
                        Log.d("DownloadManager", " Use the URI if file doesn't exist")
                        // Use the URI if file doesn't exist
                        MediaItem.fromUri(Uri.parse(urlToPlay))
                    }
                } else {
                    Log.e("DownloadManager", "External files directory is null")
                    MediaItem.fromUri(Uri.parse(urlToPlay))
                }
            } catch (e: SecurityException) {
                Log.e("DownloadManager", "Permission denied: ${e.message}")
                MediaItem.fromUri(Uri.parse(urlToPlay))
            } catch (e: Exception) {
                Log.e("DownloadManager", "An error occurred: ${e.message}")
                MediaItem.fromUri(Uri.parse(urlToPlay))
            }

            if (mediaItem != null) {

                // The player is created on first use, or after onPause has cleared it. An existing
                // player is reused and given the item again.
                if (player == null) setupPlayer()

                player?.let {
                    it.setMediaItem(mediaItem)
                    it.prepare()
                    it.playWhenReady = true
                    // REPEAT_MODE_ONE loops the single item for as long as the player exists.
                    it.repeatMode = Player.REPEAT_MODE_ONE
                }
            }
        } else {
            // INVISIBLE keeps the player's layout space, so the card does not resize when the
            // image is shown instead.
            fallbackImage.visibility = View.VISIBLE
            playerView.visibility = View.INVISIBLE

            // While loading, the animated raw resource is shown as a thumbnail. If the load fails,
            // the same address is retried with its https scheme replaced by http. DATA caches the
            // original downloaded bytes on disk.
            val imageToDisplay = homepageContent.images.square
            Glide.with(requireContext())
                .load((imageToDisplay))
                .error(Glide.with(requireContext()).load((imageToDisplay.replace("https://", "http://"))))
                .thumbnail(Glide.with(requireContext()).load(R.raw.featured_card_animated_bg))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(fallbackImage)
        }
    }

}
