/*
 * Turns a list of home-page rows into a vertical list in which each row is drawn by a layout
 * picked from the row's type string and, for unrecognised types, from its item count.
 * getItemViewType maps the data to a view type, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder calls getItemViewType again to choose how to fill the holder. Most rows get
 * a fresh inner adapter on every bind, so a recycled holder shows only the data of its current
 * row. The host reacts through OnHomeSetupListener callbacks, and click handling reaches into the
 * activity, which is cast to MainActivityV2.
 */
package com.raltalin.lamusica.ui20.fragment.home.adapters

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.adapter20.LiveNowAdapter
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.model20.HomepageRows
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util.ViewUtils
import com.raltalin.lamusica.util.WindowUtil
import com.raltalin.lamusica.util20.CustomCenterZoomLayoutManager
import com.raltalin.lamusica.util20.SourceType
import java.util.Locale
import kotlin.math.abs

/**
 * The activity is nullable, but several bind branches use it with a non-null assertion or cast it
 * to MainActivityV2, so those row types need a live MainActivityV2.
 */
class HomeContentAdapter(
    val activity: Activity?,
    val fragment: Fragment,
    private val onHomeSetupListener: OnHomeSetupListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are read by position in every adapter method, so a caller that replaces or edits this
     * list must notify the adapter afterwards.
     */
    var homeRows = ArrayList<HomepageRows>()

    /**
     * Known type strings map directly to a view type. Any other string, including grid and
     * carousel, falls to the else branch, where the item count decides the layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (homeRows[position].type) {
            ads -> TYPE_PARALLAX
            cards -> TYPE_VIEWPAGER
            top20 -> TYPE_TOP_20
            moments -> TYPE_MOMENTS
            liveNow -> TYPE_LIVE_NOW
            circular -> TYPE_CIRCULAR_2
            else -> {
                // Rows with zero or one item get the single-item layout, and rows with two or more
                // get the horizontal list. For example, a grid row with 1 item maps to
                // TYPE_SINGLE_ITEM and one with 3 items maps to TYPE_RECYCLER.
                if (homeRows[position].items.size < 2) {
                    TYPE_SINGLE_ITEM
                } else {
                    TYPE_RECYCLER
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_PARALLAX -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ads_parallax_row, parent, false)
                return AdsViewHolder(view)
            }
            TYPE_VIEWPAGER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_row_viewpager, parent, false)
                return ViewPagerHolder(view)
            }
            TYPE_LIVE_NOW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.live_now_row_recycler, parent, false)
                return LiveNowViewHolder(view)
            }
            TYPE_MOMENTS -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_row_recycler, parent, false)
                return MomentsViewHolder(view)
            }
            TYPE_SINGLE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_item_row_recycler, parent, false)
                return SingleItemViewHolder(view)
            }
            // TYPE_CIRCULAR and TYPE_CIRCULAR_2 inflate the same layout into the same holder
            // class.
            TYPE_CIRCULAR -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.stations_row_recycler, parent, false)
                return StationsViewHolder(view)
            }
            TYPE_TOP_20 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_single_video, parent, false)
                return Top20ItemViewHolder(view)
            }
            TYPE_CIRCULAR_2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.stations_row_recycler, parent, false)
                return StationsViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_row_recycler, parent, false)
                return RecyclerViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return homeRows.size
    }

    /**
     * The branch is chosen from getItemViewType again, so each cast below matches the holder that
     * onCreateViewHolder built for the same view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = homeRows[position]

        when (getItemViewType(position)) {
            TYPE_PARALLAX -> {
                val adsHolder = holder as AdsViewHolder
                // Stores the English title of the ads row in a shared static field on
                // AnalyticsManager, so the last bound ads row sets the value.
                AnalyticsManager.parallaxCampaignName = item.title.en
                onHomeSetupListener.onSetParallaxBackground(item.images.backgroundImage)
                // A null tracker URL is passed on as an empty string, because the listener takes a
                // non-null String.
                onHomeSetupListener.onSetOverlayImage(adsHolder.overlayImage, item.pixelTrackerUrl ?: "")

                // The click handler and the image load are set up only when an activity is
                // present. Otherwise the overlay keeps whatever image and listener it had before.
                activity?.let { activity ->
                    adsHolder.overlayImage.setOnClickListener {
                        (activity as MainActivityV2).apply {
                            // If there are items, play the first one, else activate the deep link
                            if (item.items.size > 0) {
                                // The extras describe the row's first item. The MEDIA_RESUMED flag
                                // is false, so playback is requested as a fresh start.
                                val bundle = Bundle().apply {
                                    putString("com.raltalin.lamusica.MEDIA_ID", item.items[0].contentId)
                                    putString("com.raltalin.lamusica.MEDIA_TYPE", item.items[0].type)
                                    putString("com.raltalin.lamusica.MEDIA_PARENT_ID", item.items[0].parentId)
                                    putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                                }
                                playFromMediaId(item.items[0].contentId, bundle, true, SourceType.HOME)
                            }
                            else {
                                setAndRegisterDeepLink(item.url)
                                verifyDeepLink()
                            }
                        }
                    }
                    // If loading the overlay URL fails, Glide tries again with the same URL
                    // switched from https to http. DATA disk caching keeps the downloaded source
                    // bytes.
                    Glide.with(activity)
                        .load(item.images.overlayImage)
                        .error(Glide.with(activity)
                            .load(item.images.overlayImage.replace("https://", "http://")))
                        .placeholder(R.drawable.card_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(adsHolder.overlayImage)
                }
            }
            TYPE_VIEWPAGER -> {
                val viewPagerHolder = holder as ViewPagerHolder

                // Prepare the carousel items for download
                onHomeSetupListener.onPrepareDownload(item.items)

                // Keeping three pages on each side attached lets the neighbouring cards already be
                // laid out when the transformer moves them into view.
                viewPagerHolder.videoCardsContainer.offscreenPageLimit = 3
                val nextItemVisibleDimension = activity!!.resources.getDimension(R.dimen.viewpager_next_item_visible)
                val currentItemHorizontalMarginDimension = activity.resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)
                // The transformer pulls each side page toward the centre by pageOffset per page of
                // distance and shrinks its height by a quarter per page. At position 1 the page
                // moves left by pageOffset and has scaleY 0.75. At position -0.5 it moves right by
                // half of pageOffset and has scaleY 0.875.
                val pageOffset = nextItemVisibleDimension + currentItemHorizontalMarginDimension
                val pageTransformer = ViewPager2.PageTransformer { page, position ->
                    page.translationX = -pageOffset * (position)
                    page.scaleY = 1 - (0.25f * abs(position))
                }
                viewPagerHolder.videoCardsContainer.setPageTransformer(pageTransformer)

                // The holder keeps its ViewPager2 when it is rebound, so the margin decoration is
                // added only on the first bind. Without this check the margins would pile up with
                // each rebind.
                if (viewPagerHolder.videoCardsContainer.itemDecorationCount < 1) {
                    viewPagerHolder.videoCardsContainer.addItemDecoration(HorizontalMarginItemDecoration(activity.applicationContext, R.dimen.viewpager_current_item_horizontal_margin))
                }

                (activity as MainActivityV2).apply {
                    // A new carousel adapter is built from this row's items on every bind,
                    // replacing the adapter of any earlier row.
                    val adapter = VideoCarouselAdapter(item.items, fragment)
                    viewPagerHolder.videoCardsContainer.adapter = adapter
                    // The offset in the carousel is to make 'endless scrolling' available
                    viewPagerHolder.videoCardsContainer.currentItem = item.items.size * 20
                }
            }
            TYPE_LIVE_NOW -> {
                val liveNowHolder = holder as LiveNowViewHolder

                // Each bind installs a new horizontal layout manager, and it asks to prefetch
                // three items when the row scrolls into view.
                val mLayoutManager: LinearLayoutManager =
                        LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                mLayoutManager.initialPrefetchItemCount = 3
                val rv = liveNowHolder.rowContent
                rv.apply {
                    layoutManager = mLayoutManager

                    // The live streams are set on the adapter before it is attached, so the notify
                    // call comes before the RecyclerView observes the adapter.
                    val liveNowAdapter = LiveNowAdapter(rv.context, SourceType.HOME)
                    liveNowAdapter.livestreams = item.liveNow
                    liveNowAdapter.notifyDataSetChanged()
                    adapter = liveNowAdapter
                }
            }
            TYPE_RECYCLER -> {
                val recyclerViewHolder = holder as RecyclerViewHolder
                // The Spanish title is used only when the device language is exactly "es", and the
                // English title is used in all other cases. The same rule applies to the other
                // titled rows.
                recyclerViewHolder.title.text = if (Locale.getDefault().language == "es") item.title.es else item.title.en

                val mLayoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                mLayoutManager.initialPrefetchItemCount = 3
                recyclerViewHolder.title.visibility = View.VISIBLE
                val rv = recyclerViewHolder.rowContent
                rv.apply {
                    layoutManager = mLayoutManager

                    adapter =
                        BaseRowAdapter(
                            rv.context,
                            item.items
                        )
                }
            }
            TYPE_SINGLE_ITEM -> {
                val singleItemHolder = holder as SingleItemViewHolder
                singleItemHolder.title.text = if (Locale.getDefault().language == "es") item.title.es else item.title.en

                val mLayoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                singleItemHolder.title.visibility = View.VISIBLE
                val rv = singleItemHolder.rowContent
                rv.apply {
                    layoutManager = mLayoutManager

                    adapter = SingleRowAdapter(rv.context, item.items)
                }
            }
            TYPE_MOMENTS -> {
                val momentsHolder = holder as MomentsViewHolder
                momentsHolder.title.text = if (Locale.getDefault().language == "es") item.title.es else item.title.en

                val mLayoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                momentsHolder.title.visibility = View.VISIBLE
                val rv = momentsHolder.rowContent
                rv.apply {
                    layoutManager = mLayoutManager

                    adapter = MomentsRowAdapter(rv.context, item.items)
                }
            }
            // The stations row builds a repeating list by adding another copy of the row's items
            // at whichever end the user reaches, then shifting the scroll position so the visible
            // items stay in place.
            TYPE_CIRCULAR_2 -> {
                val viewHolder = holder as StationsViewHolder
                viewHolder.title.text = if (Locale.getDefault().language == "es") item.title.es else item.title.en

                viewHolder.rowContent.apply {
                    val CustomLM = CustomCenterZoomLayoutManager(context)
                    // The adapter is seeded with a single copy of the row's items. Later copies
                    // are added by the scroll listener through updateItems.
                    val adapter = StationsRowAdapter(context)
                    adapter.rowItems.addAll(item.items)
                    layoutManager = CustomLM
                    this.adapter = adapter


                    // Load data to simulate an infinite RecyclerView
                    var isScrolling = false
                    // A new listener is added on every bind, in place of the one of the holder's
                    // earlier bind.
                    viewHolder.scrollListener?.let { removeOnScrollListener(it) }
                    viewHolder.scrollListener = object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)

                            if (!isScrolling) {
                                isScrolling = true
                                val layoutManger = recyclerView.layoutManager as CustomCenterZoomLayoutManager
                                val firstVisibleItemPosition = layoutManger.findFirstVisibleItemPosition()
                                val lastVisibleItemPosition = layoutManger.findLastVisibleItemPosition()
                                // The count is read from the adapter variable created in this
                                // bind. This is the same adapter that is attached to the
                                // RecyclerView.
                                val itemCount = adapter.itemCount

                                // Scroll to right
                                if (dx > 0 && lastVisibleItemPosition == itemCount - 1) {
                                    val newList = item.items
                                    adapter.updateItems(adapter.rowItems + newList)
                                    recyclerView.scrollToPosition(newList.size)
                                }
                                // Scroll to left
                                else if (dx < 1 && firstVisibleItemPosition == 0) {
                                    val newList = item.items
                                    adapter.updateItems(newList + adapter.rowItems)
                                    recyclerView.scrollToPosition(lastVisibleItemPosition + newList.size)
                                }
                                isScrolling = false
                            }
                        }
                    }.also { addOnScrollListener(it) }
                    // Requests a start position halfway along the Int range. What is shown then
                    // depends on how the custom layout manager handles a position beyond the
                    // adapter's count.
                    viewHolder.rowContent.scrollToPosition(Integer.MAX_VALUE / 2)
                    // A SnapHelper cannot be attached to a RecyclerView that already has an
                    // OnFlingListener, because attachToRecyclerView throws in that case. Checking
                    // for null lets the row be rebound without attaching a second helper. Posting
                    // delays the attach until after the current layout pass.
                    post {
                        if (this.onFlingListener == null) {
                            val pagerSnapHelper = PagerSnapHelper()
                            pagerSnapHelper.attachToRecyclerView(this)
                        }
                    }
                }

                // Show the title after adding the items
                viewHolder.title.visibility = View.VISIBLE
            }
            TYPE_TOP_20 -> {
                val top20ItemHolder = holder as Top20ItemViewHolder
                top20ItemHolder.title.text = if (Locale.getDefault().language == "es") item.title.es else item.title.en

                // A tap on the card opens the top list through the activity, whatever video or
                // image the row is showing.
                top20ItemHolder.topRowItem.setOnClickListener {
                    (activity as MainActivityV2).showTop()
                }

                // Video plays only on devices the activity marks as high-performing and when
                // bandwidth is not flagged as poor. Otherwise the row's background image is loaded
                // into the fallback view.
                if ((activity as MainActivityV2).isHighPerformingDevice && !activity.POOR_BANDWIDTH) {
                    // Each bind builds a new player and plays it on loop, after releasing the
                    // earlier player of a recycled holder.
                    top20ItemHolder.playerView.player?.release()
                    val exoPlayer = ExoPlayer.Builder(activity).build()
                    top20ItemHolder.playerView.player = exoPlayer
                    top20ItemHolder.playerView.setShutterBackgroundColor(Color.TRANSPARENT)
                    // Keeping content on reset and using a transparent shutter leave the last
                    // frame or the transparent background visible, instead of a black shutter,
                    // while a new player prepares.
                    top20ItemHolder.playerView.setKeepContentOnPlayerReset(true)
                    top20ItemHolder.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    // The view fills its frame and the video is scaled to fit with cropping.
                    // REPEAT_MODE_ONE restarts the same clip without end, and playWhenReady starts
                    // playback as soon as the player is prepared.
                    exoPlayer.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    val mediaItem = MediaItem.fromUri(Uri.parse(item.video))
                    exoPlayer.setMediaItem(mediaItem)
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                    exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
                }
                else {
                    // Uses the same https-then-http retry as the ads overlay image.
                    Glide.with(activity as FragmentActivity)
                        .load(item.images.backgroundImage)
                        .error(Glide.with(activity)
                            .load(item.images.backgroundImage.replace("https://", "http://")))
                        .placeholder(R.drawable.card_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(top20ItemHolder.fallbackImage)
                }
            }
        }
    }

    /**
     * Returns the space on each side of a centred block of content that is mp4_cards_dip wide. In
     * landscape the screen size's y value is used as the edge, and in portrait the screen width is
     * used. For example, an edge of 1080 px and 600 px of content give (1080 - 600) / 2 = 240 px.
     */
    private fun getPaddingForThisDevice(orientation: Int): Int {
        //Cases: Portrait and landscape

        val size = WindowUtil.getScreenSize(activity)
        val screenEdge = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size.y
        } else {
            WindowUtil.getScreenWidth(size)
        }
        // Throws if the activity is null, because of the non-null assertion on activity.
        val contentPadding = ViewUtils.convertDip2Pixels(activity!!, activity.resources.getInteger(R.integer.mp4_cards_dip))
        return (screenEdge - contentPadding) / 2
    }

    class AdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val overlayImage = itemView.findViewById<ImageView>(R.id.overlay_image)
    }

    class LiveNowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rowContent = itemView.findViewById<RecyclerView>(R.id.row_content)
    }

    class ViewPagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val videoCardsContainer = itemView.findViewById<ViewPager2>(R.id.video_cards_container)
    }

    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.row_header)
        val rowContent = itemView.findViewById<RecyclerView>(R.id.row_content)
    }

    class SingleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.row_header)
        val rowContent = itemView.findViewById<RecyclerView>(R.id.row_content)
    }

    class StationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.row_header)
        val rowContent = itemView.findViewById<RecyclerView>(R.id.row_content)
        /**
         * Holds the listener from this holder's last bind, so the next bind can remove it before
         * adding a new one.
         */
        var scrollListener: RecyclerView.OnScrollListener? = null
    }

    class MomentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.row_header)
        val rowContent = itemView.findViewById<RecyclerView>(R.id.row_content)
    }

    /**
     * Only one of playerView and fallbackImage is filled on a given bind, depending on the device
     * and bandwidth check in onBindViewHolder.
     */
    class Top20ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.row_header)
        val topRowItem = itemView.findViewById<CardView>(R.id.top_row_item)
        val fallbackImage = itemView.findViewById<ImageView>(R.id.fallback_image)
        val playerView = itemView.findViewById<StyledPlayerView>(R.id.player_view)
    }

    /**
     * Adds the same horizontal margin on both sides of every page, so adjacent pages are separated
     * by twice the value.
     */
    class HorizontalMarginItemDecoration(
        context: Context,
        @DimenRes horizontalMarginInDp: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * The value is read once when the decoration is built. getDimension converts the resource
         * to pixels, and the result is truncated to an Int.
         */
        private val horizontalMarginInPx: Int =
                context.resources.getDimension(horizontalMarginInDp).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.right = horizontalMarginInPx
            outRect.left = horizontalMarginInPx
        }
    }

    /**
     * Callbacks run during binding. Ads rows call the background and overlay methods, and card
     * carousels call onPrepareDownload with their items before their pager is set up.
     */
    interface OnHomeSetupListener {
        fun onPrepareDownload(rowItems: ArrayList<HomepageContent>)
        fun onSetParallaxBackground(imageUrl: String)
        fun onSetOverlayImage(imageView: ImageView, pixelTrackerUrl: String)
    }

    companion object {
        /**
         * View type ids are used only to tell holders apart. Any distinct values work, as long as
         * getItemViewType, onCreateViewHolder and onBindViewHolder use the same ones.
         */
        private const val TYPE_VIEWPAGER = 1
        private const val TYPE_RECYCLER = 2
        private const val TYPE_PARALLAX = 3

        private const val TYPE_LIVE_NOW = 4
        private const val TYPE_CIRCULAR = 5
        private const val TYPE_SINGLE_ITEM = 6
        private const val TYPE_MOMENTS = 7
        private const val TYPE_TOP_20 = 8
        private const val TYPE_CIRCULAR_2 = 9

        /**
         * These strings are matched against each row's type field in getItemViewType. grid and
         * carousel have no case of their own there, so those rows are laid out by item count.
         */
        const val cards = "cards"
        const val grid = "grid"
        const val liveNow = "live_now"
        const val ads = "ads"
        const val carousel = "carousel"
        const val top20 = "top20"
        const val moments = "moments"
        const val circular = "circular"
    }
}
