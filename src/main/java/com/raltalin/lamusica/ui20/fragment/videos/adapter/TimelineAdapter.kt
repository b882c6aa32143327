/*
 * Feeds a RecyclerView timeline in which each Content entry becomes a moment item. Each item binds
 * a player, a localized title and description, and action buttons through data binding. Every user
 * action in an item goes to one OnTimelineClickListener, which must be set before items are
 * clicked or played. Holders get player events back through the VolumeStateCallback and
 * PlayerStateCallback they implement. Each video holder keeps its own mute, fullscreen and
 * overlay-visible state, plus a five-second timer that hides the info overlay once playback
 * starts. A second holder type builds an AdView and loads it into its layout's container.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.databinding.MomentTimelineItemBinding
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnTimelineClickListener
import com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback
import com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback
import java.util.Locale

class TimelineAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View-type codes that getItemViewType returns and that onCreateViewHolder and
         * onBindViewHolder switch on to pick the holder class.
         */
        companion object {
            private const val TAG = "TimelineAdapter"
            private const val TYPE_VIDEO_CONTENT = 1
            private const val TYPE_AD_CONTENT = 2
        }

        /**
         * Backs getItemCount and every position lookup, including the next-video check in
         * onFinishedPlaying.
         */
        private var videos = ArrayList<Content>()
        /**
         * Declared lateinit, so setOnTimelineClickListener must run before any click or player
         * callback reaches a holder, or the access throws UninitializedPropertyAccessException.
         */
        private lateinit var mTimelineClickListener: OnTimelineClickListener

        /** The category VideosFragment's timeline shows; the moment item has no line for it. */
        private var category = ""

        fun setCategory(category: String) {
            this.category = category
        }

        /**
         * A null list becomes an empty one; the adapter keeps the passed list reference itself,
         * and notifyDataSetChanged rebinds every visible item.
         */
        fun submitList(list: ArrayList<Content>?) {
            videos = list ?: arrayListOf()
            notifyDataSetChanged()
        }

        /**
         * Ad type inflates a plain view for TimelineAdViewHolder; every other type inflates the
         * data-bound moment layout, with attachToRoot false because RecyclerView attaches it.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return when(viewType) {
                TYPE_AD_CONTENT -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.ad_timeline_item, parent, false)
                    TimelineAdViewHolder(view)
                }
                else -> {
                    val binding = DataBindingUtil.inflate<MomentTimelineItemBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.moment_timeline_item,
                        parent,
                        false
                    )
                    TimelineViewHolder(binding)
                }
            }
        }

        /**
         * Returns the video type for every position, so the binding, recycling and creation paths
         * all take their video branches.
         */
        override fun getItemViewType(position: Int): Int {
            return TYPE_VIDEO_CONTENT
        }

        /**
         * layoutPosition can be NO_POSITION (-1) or point past a list that submitList has since
         * shrunk, so the lookup may fail.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            val index = holder.layoutPosition
            if (getItemViewType(index) == TYPE_VIDEO_CONTENT) {
                // On a bad index the exception is printed and swallowed, and no id is passed to
                // PlayerViewAdapter.releaseRecycledPlayers; super.onViewRecycled still runs either
                // way.
                try {
                    val content = videos[index]
                    PlayerViewAdapter.releaseRecycledPlayers(content.id)
                } catch (ex: IndexOutOfBoundsException) {
                    ex.printStackTrace()
                }
            }

            super.onViewRecycled(holder)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(getItemViewType(position)) {
                TYPE_VIDEO_CONTENT -> {
                    val viewHolder = holder as TimelineViewHolder
                    val content = videos[position]
                    viewHolder.onBind(content)
                }
                TYPE_AD_CONTENT -> {
                    val viewHolder = holder as TimelineAdViewHolder
                    // Marking the ad holder non-recyclable keeps RecyclerView from handing it to
                    // another position, since onBind adds a fresh AdView on each bind.
                    viewHolder.setIsRecyclable(false)
                    viewHolder.onBind()
                }
            }
        }

        fun setOnTimelineClickListener(mTimelineClickListener: OnTimelineClickListener) {
            this.mTimelineClickListener = mTimelineClickListener
        }

        override fun getItemCount(): Int {
            return videos.size
        }

        /**
         * Holders are reused across positions, so onBind resets per-item state and replaces every
         * click listener to capture the current content.
         */
        inner class TimelineViewHolder(private val binding: MomentTimelineItemBinding) :
            RecyclerView.ViewHolder(binding.root), VolumeStateCallback, PlayerStateCallback {

            /**
             * Updated only by onVolumeChanged; fullScreenEvent reads it to decide whether to
             * toggle the volume when entering fullscreen.
             */
            private var isMute: Boolean = false
            var favorite: Boolean = false

            private var isFullScreenMode: Boolean = false
            private var contentDuration: Long = 0

            /**
             * fadeIn and fadeOut flip this flag rather than set it, so every caller checks it
             * first; calling either one out of turn would invert the flag against what is on
             * screen.
             */
            var isShowingData: Boolean = true
            /**
             * Created once per holder and then restarted, so repeated playback starts reuse one
             * timer.
             */
            private var infoCountTimer: CountDownTimer? = null

            fun onBind(content: Content) {
                val mediaDataNetwork = MediaItem.fromUri(content.video.replace("https://", "http://"))
                val mediaData = MediaItem.fromUri(content.video)
                // Clears the heart for every bind so a reused holder does not show the previous
                // item's favorite state.
                favorite = false
                toggleFavorite(false)

                binding.root.findViewById<ImageView>(R.id.exo_play_pause).setOnClickListener {
                    mTimelineClickListener.onTapVideo()
                }

                // Taps on the player are ignored in fullscreen; otherwise they notify the listener
                // and toggle the info overlay.
                binding.playerView.setOnClickListener {
                    if (isFullScreenMode) { return@setOnClickListener }
                    mTimelineClickListener.onTapVideo()
                    if (isShowingData) fadeOut() else fadeIn()
                }

                binding.textTitle.setOnClickListener {
                    // Toggles between one line and unlimited lines.
                    binding.textTitle.maxLines = if (binding.textTitle.maxLines == Int.MAX_VALUE) 1 else Int.MAX_VALUE
                }

                binding.textDescription.setOnClickListener {
                    // The animation is picked from the state before the change: collapsing from
                    // unlimited to two lines fades out, and expanding fades in.
                    val anim = AnimationUtils.loadAnimation(binding.root.context,
                        if (binding.textDescription.maxLines == Int.MAX_VALUE) R.anim.fade_out else R.anim.fade_in)
                    binding.textDescription.startAnimation(anim)
                    binding.textDescription.maxLines = if (binding.textDescription.maxLines == Int.MAX_VALUE) 2 else Int.MAX_VALUE
                }

                binding.root.findViewById<ImageView>(R.id.exo_volume_button).setOnClickListener {
                    mTimelineClickListener.onVolumeClick(content.id)
                }
                binding.volumeButton.setOnClickListener {
                    mTimelineClickListener.onVolumeClick(content.id)
                }

                // Applies the current fullscreen state so a reused holder shows or hides
                // ExoPlayer's controls to match.
                controllerVisibilities(isFullScreenMode)

                binding.root.findViewById<ImageView>(R.id.exo_fullscreen_button).setOnClickListener {
                    fullScreenEvent(content.id)
                    mTimelineClickListener.onFullscreenClick(it, adapterPosition)
                }
                binding.fullscreenButton.setOnClickListener {
                    fullScreenEvent(content.id)
                    mTimelineClickListener.onFullscreenClick(it, adapterPosition)
                }

                binding.root.findViewById<ImageView>(R.id.exo_share).setOnClickListener {
                    sendShareAnalytic(content)
                    mTimelineClickListener.onShare(content.slug)
                }

                binding.share.setOnClickListener {
                    sendShareAnalytic(content)
                    mTimelineClickListener.onShare(content.slug)
                }

                // The listener supplies a boolean to the callback; only true flips the local
                // favorite flag and redraws the heart, and false leaves both unchanged.
                binding.contentFavorite.setOnClickListener {
                    mTimelineClickListener.onTapVideo()
                    mTimelineClickListener.onFavorite { favorite ->
                        mTimelineClickListener.onTapVideo()
                        if (!favorite) {
                            return@onFavorite
                        }

                        this.favorite = !this.favorite
                        toggleFavorite(this.favorite)
                    }
                }

                // forcedMediaData gets the http form of the URL and mediaData the original, and
                // the two callbacks route the layout's player events back into this holder.
                binding.apply {
                    forcedMediaData = mediaDataNetwork
                    this.mediaData = mediaData
                    stateCallback = this@TimelineViewHolder
                    volumeCallback = this@TimelineViewHolder
                    contentId = content.id
                    // Any default-locale language other than "es" falls back to English, for the
                    // title and description alike.
                    title =
                        if (Locale.getDefault().language == "es") {
                            content.title.es
                        } else {
                            content.title.en
                        }
                    description =
                        if (Locale.getDefault().language == "es") {
                            content.description.es
                        } else {
                            content.description.en
                        }
                    // Applies the bindings now rather than on the next frame, so a reused view
                    // shows the new content before it is drawn.
                    executePendingBindings()
                }
            }

            /**
             * Sets the content on AnalyticsManager before sending, so the share event is tied to
             * this item; both share buttons call it.
             */
            private fun sendShareAnalytic(content: Content) {
                AnalyticsManager.setContentBase(content)
                AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "share", ShareType.momentShare)
            }

            /**
             * Only swaps the drawable; callers keep the favorite field in step.
             */
            internal fun toggleFavorite(isFavorite: Boolean) {
                binding.contentFavorite.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        binding.root.resources,
                        if (isFavorite)
                            R.drawable.ic_heart_red
                        else
                            R.drawable.ic_heart_grey,
                        null
                    )
                )
            }

            /**
             * Both fullscreen buttons call this before notifying the listener; each call flips the
             * mode, so entering and leaving alternate.
             */
            private fun fullScreenEvent(contentId: String) {
                isFullScreenMode = !isFullScreenMode
                controllerVisibilities(isFullScreenMode)
                if (isFullScreenMode) {
                    if (isShowingData) fadeOut(false)
                    // On entry while muted, this goes through the same listener call as the volume
                    // buttons, so the listener decides the new volume.
                    if (isMute) mTimelineClickListener.onVolumeClick(contentId)
                }
            }

            /**
             * ExoPlayer's control rows and its position and duration texts are visible only in
             * fullscreen, and GONE otherwise.
             */
            private fun controllerVisibilities(fullscreen: Boolean) {
                binding.root.findViewById<LinearLayout>(R.id.exo_controls).visibility = if (fullscreen) View.VISIBLE else View.GONE
                binding.root.findViewById<LinearLayout>(R.id.exo_actions).visibility = if (fullscreen) View.VISIBLE else View.GONE
                binding.root.findViewById<TextView>(R.id.exo_position).visibility = if (fullscreen) View.VISIBLE else View.GONE
                binding.root.findViewById<TextView>(R.id.exo_duration).visibility = if (fullscreen) View.VISIBLE else View.GONE
            }

            /**
             * Shows the gradient, title, description and actions with one shared fade-in
             * animation, then reports the overlay as shown.
             */
            private fun fadeIn() {
                isShowingData = !isShowingData
                val anim = AnimationUtils.loadAnimation(binding.root.context, R.anim.fade_in)
                binding.apply {
                    gradientOverlay.visibility = View.VISIBLE
                    gradientOverlay.startAnimation(anim)

                    textTitle.visibility = View.VISIBLE
                    textTitle.startAnimation(anim)

                    textDescription.visibility = View.VISIBLE
                    textDescription.startAnimation(anim)

                    actionsContainer.visibility = View.VISIBLE
                    actionsContainer.startAnimation(anim)
                }
                mTimelineClickListener.onFadeInfo(true)
            }

            /**
             * fullScreenEvent passes false to hide the overlay at once, without the fade.
             */
            private fun fadeOut(showAnimation: Boolean = true) {
                isShowingData = !isShowingData
                binding.apply {
                    if (showAnimation) {
                        val anim = AnimationUtils.loadAnimation(binding.root.context, R.anim.fade_out)
                        actionsContainer.startAnimation(anim)
                        textTitle.startAnimation(anim)
                        textDescription.startAnimation(anim)
                        gradientOverlay.startAnimation(anim)
                    }

                    gradientOverlay.visibility = View.GONE
                    textTitle.visibility = View.GONE
                    textDescription.visibility = View.GONE
                    actionsContainer.visibility = View.GONE
                }
                mTimelineClickListener.onFadeInfo(false)
            }

            /** LISTENER INTERFACE METHODS */

            override fun onVolumeChanged(mute: Boolean) {
                // Keeps both volume buttons and the label in step.
                isMute = mute
                binding.root.findViewById<ImageView>(R.id.exo_volume_button).setImageDrawable(
                    ResourcesCompat.getDrawable(
                        binding.root.resources,
                        if (isMute)
                            R.drawable.ic_player_mute
                        else
                            R.drawable.ic_player_unmute,
                        null
                    )
                )
                binding.volumeButton.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        binding.root.resources,
                        if (isMute)
                            R.drawable.ic_player_mute
                        else
                            R.drawable.ic_player_unmute,
                        null
                    )
                )
                // The label names the action a tap performs: while muted it reads the unmute
                // string.
                binding.volumeText.text =
                    binding.root.context.getString(
                        if (isMute) R.string.unmute else R.string.mute
                    )
            }

            override fun onVideoDurationRetrieved(duration: Long, player: Player) {
                // Converts milliseconds to whole seconds by integer division, for example 12500 ms
                // gives 12; zero or negative durations store 0.
                contentDuration = if (duration > 0) duration / 1000 else 0L
            }

            override fun onVideoBuffering(player: Player) {
                // Undoes onPlayerError once the player buffers again: the item is re-enabled and
                // the error layout hidden, and the checks skip setting views already in that
                // state.
                if (!binding.root.isEnabled) {
                    binding.root.isEnabled = true
                }

                if (binding.errorLayout.visibility != View.GONE) {
                    binding.errorLayout.visibility = View.GONE
                }
            }

            override fun onPlayerError() {
                // Disables the item, hides the overlay with animation if it is showing, and
                // reveals the error layout until onVideoBuffering runs.
                binding.root.isEnabled = false

                if (isShowingData) {
                    fadeOut()
                }

                binding.errorLayout.visibility = View.VISIBLE
            }

            override fun onStartedPlaying(player: Player) {
                // The listener hears about every start, fullscreen included; the overlay and timer
                // logic after this runs only outside fullscreen.
                mTimelineClickListener.onVideoStarted(adapterPosition)

                if (isFullScreenMode) { return }

                if (!isShowingData) {
                    fadeIn()
                }

                // The first start creates a timer that fires onFinish after 5000 ms; onTick does
                // nothing, and onFinish hides the overlay only if it is still shown.
                if (infoCountTimer == null) {
                    infoCountTimer = object : CountDownTimer(5000, 1000) {
                        override fun onFinish() {
                            if (isShowingData) {
                                fadeOut()
                            }
                        }

                        override fun onTick(p0: Long) { }
                    }.start()
                } else {
                    // Cancel then start restarts the full five-second countdown, so each new start
                    // gives the overlay another five seconds.
                    infoCountTimer?.cancel()
                    infoCountTimer?.start()
                }
            }

            override fun onFinishedPlaying(player: Player) {
                // Clicking the fullscreen button runs fullScreenEvent and the listener call,
                // leaving fullscreen by the same path as a user tap.
                if (isFullScreenMode) {
                    val fullscreenButton = binding.root.findViewById<ImageView>(R.id.exo_fullscreen_button)
                    fullscreenButton.performClick()
                }

                // Requests the next item only when one exists: at position 3 of 5 items, 4 < 5
                // calls onVideoEnded(4), while at position 4 nothing is called.
                if (adapterPosition+1 < videos.size) {
                    mTimelineClickListener.onVideoEnded(adapterPosition+1)
                }
            }
        }

    inner class TimelineAdViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The layout view that each loaded AdView is added to.
         */
        val container = itemView.findViewById<LinearLayout>(R.id.ad_container)

        /**
         * Builds a new AdView on each call; the listener only logs open, load and failure events.
         */
        fun onBind() {
            val adView = AdView(itemView.context)
            adView.adListener = object: AdListener() {
                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.d(TAG, "onAdOpened")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(TAG, "onAdLoaded")
                }

                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)
                    Log.e(TAG, "onAdFailedToLoad $p0")
                }
            }
            // AdSize takes width and height in dp, here 320 by 480.
            adView.adSize = AdSize(320, 480)
            adView.adUnitId = "/00000000/AD_UNIT_ID_PLACEHOLDER"

            val adRequest = AdRequest.Builder().build()
            // loadAd starts the request asynchronously, and the view is added to the container
            // straight away rather than after onAdLoaded.
            adView.loadAd(adRequest)
            container.addView(adView)
        }
    }
}
