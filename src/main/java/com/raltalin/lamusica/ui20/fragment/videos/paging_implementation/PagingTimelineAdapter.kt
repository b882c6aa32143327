/*
 * Shows a paged feed of video items in a RecyclerView, each row bound to a data-binding layout
 * that holds a player view plus a text and action overlay. The adapter inflates one holder per
 * row, and onBindViewHolder hands the row's VideoContent to that holder. The holder wires the
 * click handlers and pushes the stream, title, category and itself (as state and volume callback)
 * into the binding. Player events then come back through the callback methods, which toggle the
 * overlay, error layout and fullscreen state and forward start, end, volume, fullscreen and share
 * events to the shared OnTimelineClickListener. setOnTimelineClickListener must be called before
 * any row is clicked or starts playing.
 */
package com.raltalin.lamusica.ui20.fragment.videos.paging_implementation

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.databinding.VideoTimelineItemBinding
import com.raltalin.lamusica.model20.ContentBase
import com.raltalin.lamusica.model20.VideoContent
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnTimelineClickListener
import com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback
import com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback

/**
 * Diffing uses COMPARATOR, so two items with the same id are treated as the same row.
 */
class PagingTimelineAdapter : PagedListAdapter<VideoContent, PagingTimelineAdapter.TimelineViewHolder>(COMPARATOR) {
    /**
     * One listener is shared by every holder; because it is lateinit, any click or player event
     * before setOnTimelineClickListener throws UninitializedPropertyAccessException.
     */
    private lateinit var mTimelineClickListener: OnTimelineClickListener
    /**
     * Read only at bind time, so a value set through setCategory reaches rows as they are bound,
     * not rows already on screen.
     */
    private var currentCategory = ""

    /**
     * Declared inner so it can reach the adapter's listener, category and currentList. Its state
     * fields persist across rebinding to new items, and onBind resets only liked.
     */
    inner class TimelineViewHolder(
        private val binding: VideoTimelineItemBinding
    ): RecyclerView.ViewHolder(binding.root), VolumeStateCallback, PlayerStateCallback {
        /**
         * Length in whole seconds from onVideoDurationRetrieved, sent as "duration" with like and
         * dislike events.
         */
        private var contentDuration = 0L
        /**
         * Flipped by fullScreenEvent; while true, row taps don't toggle the overlay and
         * onStartedPlaying skips the auto-hide timer.
         */
        private var isFullScreenMode = false
        private var liked = false
        /**
         * Whether the overlay (gradient, title, actions) is showing. fadeIn and fadeOut flip it
         * instead of setting it, so callers check it before calling either.
         */
        var isShowingData = true
        /**
         * Starts true and follows the last value given to onVolumeChanged; fullScreenEvent reads
         * it to decide whether to ask for a volume change.
         */
        private var isMute = true

        /**
         * Runs on every bind of a reused holder, so the ad branch must clear every listener the
         * other branch sets, or an ad row would keep the handlers of the video bound before it.
         */
        fun onBind(
            videoContent: VideoContent
        ){
            // Same stream, handed to the binding as the forced media source
            val mediaPortraitForceHttps = MediaItem.fromUri(videoContent.file.portrait.m3u8)
            val mediaPortrait = MediaItem.fromUri(videoContent.file.portrait.m3u8)
            // Reset so the like toggle of the previous video doesn't carry over into this one.
            liked = false

            // Ad items get no controls: the text and action overlays are hidden and any click
            // handlers are cleared.
            if (!videoContent.shouldRequestAd) {
                binding.guideline.visibility = View.VISIBLE
                binding.textsContainer.visibility = View.VISIBLE
                // Gradient and actions return only if the overlay was showing; the texts container
                // is shown either way.
                if (isShowingData) {
                    binding.gradientOverlay.visibility = View.VISIBLE
                    binding.actionsContainer.visibility = View.VISIBLE
                }
                binding.root.setOnClickListener {
                    if (!isFullScreenMode)
                        if (isShowingData)
                            fadeOut()
                        else
                            fadeIn()
                }

                // Each control exists twice, once inside the player controller (the exo_ ids found
                // by findViewById) and once in the overlay binding, and both copies get the same
                // handler so fullscreen and feed behave alike.
                binding.root.findViewById<ImageView>(R.id.exo_volume_button)!!.setOnClickListener {
                    mTimelineClickListener.onVolumeClick(videoContent.id)
                }
                binding.volumeButton.setOnClickListener {
                    mTimelineClickListener.onVolumeClick(videoContent.id)
                }

                // Order is analytics, then the local fullscreen toggle, then the listener with the
                // clicked view and the holder's current adapter position.
                binding.root.findViewById<ImageView>(R.id.exo_fullscreen_button)!!.setOnClickListener {
                    this.sendFullscreenAnalytic(videoContent)
                    this.fullScreenEvent(videoContent.id)
                    mTimelineClickListener.onFullscreenClick(it, adapterPosition)
                }
                binding.fullscreenButton.setOnClickListener {
                    this.sendFullscreenAnalytic(videoContent)
                    this.fullScreenEvent(videoContent.id)
                    mTimelineClickListener.onFullscreenClick(it, adapterPosition)
                }

                binding.root.findViewById<ImageView>(R.id.exo_share)!!.setOnClickListener {
                    mTimelineClickListener.onShare(videoContent.slug)
                }
                binding.share.setOnClickListener {
                    mTimelineClickListener.onShare(videoContent.slug)
                }

                // Each tap flips liked, so the first tap logs "liked", the second "disliked", the
                // third "liked" again.
                binding.root.findViewById<ImageView>(R.id.exo_thumb)!!.setOnClickListener {
                    liked = !liked
                    this.sendLikeDislikeAnalytic(videoContent, liked)
                }
                binding.thumb.setOnClickListener {
                    liked = !liked
                    this.sendLikeDislikeAnalytic(videoContent, liked)
                }
            } else {
                binding.root.setOnClickListener(null)
                binding.root.findViewById<ImageView>(R.id.exo_volume_button)!!.setOnClickListener(null)
                binding.volumeButton.setOnClickListener(null)
                binding.root.findViewById<ImageView>(R.id.exo_fullscreen_button)!!.setOnClickListener(null)
                binding.fullscreenButton.setOnClickListener(null)
                binding.root.findViewById<ImageView>(R.id.exo_share)!!.setOnClickListener(null)
                binding.share.setOnClickListener(null)
                binding.root.findViewById<ImageView>(R.id.exo_thumb)!!.setOnClickListener(null)
                binding.thumb.setOnClickListener(null)
                binding.guideline.visibility = View.GONE
                binding.gradientOverlay.visibility = View.GONE
                binding.textsContainer.visibility = View.GONE
                binding.actionsContainer.visibility = View.GONE
            }

            // The holder registers itself as state and volume callback so the layout's player
            // reports back to it; executePendingBindings applies the values at once instead of on
            // the next frame.
            binding.run {
                setForcedMediaData(mediaPortraitForceHttps)
                setMediaData(mediaPortrait)
                setStateCallback(this@TimelineViewHolder)
                setVolumeCallback(this@TimelineViewHolder)
                setContentId(videoContent.id)
                setTitle(videoContent.title.es)
                setCategory(currentCategory)
                executePendingBindings()
            }
        }

        /**
         * Updates the thumb icon first, then puts the duration in seconds into AnalyticsManager's
         * extras and sets the content before the event is logged.
         */
        private fun sendLikeDislikeAnalytic(videoContent: VideoContent, isLiked: Boolean) {
            this.toggleThumb(isLiked)
            AnalyticsManager.eventPropertiesExtras.putLong("duration", contentDuration)
            AnalyticsManager.setContentBase(videoContent as ContentBase)
            AnalyticsManager.logEvent(
                "VideoAction",
                if (isLiked) "liked" else "disliked"
            )
        }

        private fun sendFullscreenAnalytic(videoContent: VideoContent) {
            AnalyticsManager.setContentBase(videoContent as ContentBase)
            AnalyticsManager.logEvent(
                "VideoAction",
                "fullscreen"
            )
        }

        /**
         * Sets the up and down icons as a pair on both copies: liked gives a red up and plain
         * down, otherwise a plain up and red down.
         */
        private fun toggleThumbs(isLiked: Boolean) {
            binding.root.findViewById<ImageView>(R.id.exo_thumb_up)!!.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (isLiked) R.drawable.ic_thumb_up_red else R.drawable.ic_thumb_up,
                    null
                )
            )
            binding.thumbUp.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (!isLiked) R.drawable.ic_thumb_up else R.drawable.ic_thumb_up_red,
                    null
                )
            )
            binding.root.findViewById<ImageView>(R.id.exo_thumb_down)!!.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (isLiked) R.drawable.ic_thumb_down else R.drawable.ic_thumb_down_red,
                    null
                )
            )
            binding.thumbDown.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (!isLiked) R.drawable.ic_thumb_down_red else R.drawable.ic_thumb_down,
                    null
                )
            )
        }

        /**
         * Single-icon form: red up when liked, red down otherwise, applied to both the controller
         * and overlay copies.
         */
        private fun toggleThumb(isLiked: Boolean) {
            binding.root.findViewById<ImageView>(R.id.exo_thumb)!!.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (isLiked) R.drawable.ic_thumb_up_red else R.drawable.ic_thumb_down_red,
                    null
                )
            )
            binding.thumb.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (!isLiked) R.drawable.ic_thumb_down_red else R.drawable.ic_thumb_up_red,
                    null
                )
            )
        }

        /**
         * Entering fullscreen hides the overlay without animation and, when muted, asks the
         * listener to handle a volume click. Leaving it doesn't restore the overlay; that happens
         * on the next tap or onStartedPlaying.
         */
        private fun fullScreenEvent(contentId: String) {
            isFullScreenMode = !isFullScreenMode
            if (isFullScreenMode) {
                if (isShowingData)
                    fadeOut(false)

                // Entering fullscreen unmutes the video
                if (isMute) {
                    mTimelineClickListener.onVolumeClick(contentId)
                }
            }
            // The player controller is enabled only in fullscreen and shown or hidden to match.
            binding.playerView.useController = isFullScreenMode
            if (isFullScreenMode) {
                binding.playerView.showController()
            } else {
                binding.playerView.hideController()
            }
        }

        /**
         * One animation instance is started on the gradient, title and actions together after each
         * is made visible.
         */
        private fun fadeIn() {
            isShowingData = !isShowingData

            val mAnimation = AnimationUtils.loadAnimation(binding.root.context, R.anim.fade_in)
            binding.run {
                gradientOverlay.visibility = View.VISIBLE
                gradientOverlay.startAnimation(mAnimation)
                textTitle.visibility = View.VISIBLE
                textTitle.startAnimation(mAnimation)
                actionsContainer.visibility = View.VISIBLE
                actionsContainer.startAnimation(mAnimation)
            }
        }

        /**
         * applyAnimation is false when entering fullscreen so the overlay disappears at once;
         * otherwise the fade starts and the views are set GONE right after.
         */
        private fun fadeOut(applyAnimation: Boolean = true) {
            isShowingData = !isShowingData

            if (applyAnimation) {
                val mAnimation = AnimationUtils.loadAnimation(binding.root.context, R.anim.fade_out)
                binding.run {
                    actionsContainer.startAnimation(mAnimation)
                    textTitle.startAnimation(mAnimation)
                    gradientOverlay.startAnimation(mAnimation)
                }
            }

            binding.run {
                gradientOverlay.visibility = View.GONE
                textTitle.visibility = View.GONE
                actionsContainer.visibility = View.GONE
            }
        }

        /**
         * Called with the new mute state; both volume icons switch to the mute drawable when muted
         * and the unmute drawable otherwise.
         */
        override fun onVolumeChanged(mute: Boolean) {
            isMute = mute
            binding.root.findViewById<ImageView>(R.id.exo_volume_button)!!.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (isMute) R.drawable.ic_player_mute else R.drawable.ic_player_unmute,
                    null
                )
            )
            binding.volumeButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                    binding.root.resources,
                    if (!isMute) R.drawable.ic_player_unmute else R.drawable.ic_player_mute,
                    null
                )
            )
        }

        override fun onVideoDurationRetrieved(duration: Long, player: Player) {
            // Milliseconds truncated to seconds, e.g. 125400 becomes 125; zero or negative
            // durations give 0.
            contentDuration = if (duration > 0L) duration / 1000 else 0L
        }

        /**
         * Buffering after an error re-enables the row and hides the error layout, undoing
         * onPlayerError; the checks skip writes when nothing changes.
         */
        override fun onVideoBuffering(player: Player) {
            if (!binding.root.isEnabled) {
                binding.root.isEnabled = true
            }

            if (binding.errorLayout.visibility != View.GONE) {
                binding.errorLayout.visibility = View.GONE
            }
        }

        /**
         * Disabling the root stops its tap handler from toggling the overlay while the error
         * layout is shown.
         */
        override fun onPlayerError() {
            binding.root.isEnabled = false

            if (isShowingData)
                fadeOut()

            binding.errorLayout.visibility = View.VISIBLE
        }

        /**
         * The listener hears the start even in fullscreen; only the overlay handling is skipped
         * there.
         */
        override fun onStartedPlaying(player: Player) {
            mTimelineClickListener.onVideoStarted(adapterPosition)

            if (isFullScreenMode) return

            if (!isShowingData) {
                fadeIn()
            }

            // Hide the overlay again after five seconds
            object : CountDownTimer(5000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    if (isShowingData) {
                        fadeOut()
                    }
                }
            }.start()
        }

        /**
         * Ending in fullscreen clicks the player's fullscreen button, which logs it, leaves
         * fullscreen and informs the listener. The next position goes to onVideoEnded only if it
         * exists: at position 4 of 5 items, 5 < 5 is false and nothing is sent; a null list counts
         * as size 0.
         */
        override fun onFinishedPlaying(player: Player) {
            if (isFullScreenMode) {
                binding.root.findViewById<ImageView>(R.id.exo_fullscreen_button)!!.performClick()
            }
            if (adapterPosition + 1 < currentList?.size ?: 0) {
                mTimelineClickListener.onVideoEnded(adapterPosition + 1)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TimelineViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding: VideoTimelineItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.video_timeline_item,
            parent,
            false
        )
        return TimelineViewHolder(binding)
    }

    /**
     * Only defers to the base class; no player or listener is released here.
     */
    override fun onViewRecycled(holder: TimelineViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        // getItem returns null for paged-list placeholders not loaded yet; such rows are not bound
        // and keep whatever the reused holder last showed.
        val data: VideoContent? = getItem(position)

        data?.let{ holder.onBind(data) }
    }

    fun setOnTimelineClickListener(mTimelineClickListener: OnTimelineClickListener) {
        this.mTimelineClickListener = mTimelineClickListener
    }

    /**
     * Takes effect for rows bound after this call.
     */
    fun setCategory(category: String) {
        currentCategory = category
    }

    companion object {
        /**
         * Identity is the id; rows with the same id whose items are not equal are rebound in place
         * rather than treated as removed and inserted.
         */
        private val COMPARATOR = object : DiffUtil.ItemCallback<VideoContent>() {
            override fun areItemsTheSame(
                oldItem: VideoContent,
                newItem: VideoContent
            ): Boolean = oldItem.id == newItem.id
            override fun areContentsTheSame(
                oldItem: VideoContent,
                newItem: VideoContent
            ): Boolean =
                oldItem == newItem
        }
    }
}
