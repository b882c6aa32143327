/*
 * Shows each TopTrack in the public tracks list as a card with its cover, text, thumbs up and down
 * vote state, weekly position change, a collapsible details panel holding an embedded YouTube
 * player, and up to four related-content thumbnails. Vote clicks change the item's chartVote in
 * place, redraw the icons at once and report the change through OnTrackClickListener. Only one
 * card is expanded at a time: currentVisiblePosition is shared by every holder, and expanding one
 * card rebinds the card that was open before. Vote clicks cast context to MainActivityV2, so the
 * adapter must be built with that activity.
 */
package com.raltalin.lamusica.ui20.dialog.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.TopTrack
import com.raltalin.lamusica.ui20.activity.MainActivityV2

/**
 * context is used for inflating, Glide and resources, and vote clicks cast it to MainActivityV2 to
 * read userProfile, which throws ClassCastException for any other context.
 */
class TracksListAdapter(val context: Context, val onTrackClickListener: OnTrackClickListener) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * getItemCount and onBindViewHolder read this list directly, so RecyclerView only shows a
     * change to it after a notify call.
     */
    var tracks: ArrayList<TopTrack> = ArrayList()
    /**
     * Adapter position of the expanded card, or -1 when every card is collapsed.
     */
    private var currentVisiblePosition = -1

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<TopTrack>(itemView) {
        override fun bind(item: TopTrack, position: Int) {
            val trackItem = itemView.findViewById<CardView>(R.id.track_item)
            val trackImage = itemView.findViewById<ImageView>(R.id.track_image)
            val trackTitle = itemView.findViewById<TextView>(R.id.track_title)
            val trackArtist = itemView.findViewById<TextView>(R.id.track_artist)
            val trackAlbum = itemView.findViewById<TextView>(R.id.track_album)

            val arrowUp = itemView.findViewById<ImageView>(R.id.arrow_up)
            val arrowDown = itemView.findViewById<ImageView>(R.id.arrow_down)

            val trackDetails = itemView.findViewById<FrameLayout>(R.id.track_details)
            // Holders are recycled, so the panel is hidden first; the expanded state for this
            // position is applied again further down.
            trackDetails.visibility = View.GONE

            val topPosition = itemView.findViewById<TextView>(R.id.top_position)
            val lastWeekVariation = itemView.findViewById<LinearLayout>(R.id.last_week_variation)
            val lastWeekPosition = itemView.findViewById<TextView>(R.id.last_week_position)
            val lastWeekArrow = itemView.findViewById<ImageView>(R.id.last_week_arrow)

            // A vote of 1 means up and -1 means down; any other value shows both thumbs
            // unhighlighted.
            when (item.chartVote.vote) {
                1 -> {
                    arrowUp.setImageResource(R.drawable.thumb_up_top_green)
                    arrowDown.setImageResource(R.drawable.thumb_down_top)
                }
                -1 -> {
                    arrowUp.setImageResource(R.drawable.thumb_up_top)
                    arrowDown.setImageResource(R.drawable.thumb_down_top_red)
                }
                else -> {
                    arrowUp.setImageResource(R.drawable.thumb_up_top)
                    arrowDown.setImageResource(R.drawable.thumb_down_top)
                }
            }

            // Up click: from 0 it votes up through onVote, but only when logged in; from 1 it
            // clears the vote through onDeleteVote; from -1 it switches to up through
            // onUpdateVote. Any other stored value does nothing.
            arrowUp.setOnClickListener {
                // A non-null userProfile counts as logged in; only the no-vote case checks it.
                val isLoggedIn = (context as MainActivityV2).userProfile != null

                when (item.chartVote.vote) {
                    0 -> {
                        if (isLoggedIn) {
                            item.chartVote.vote = 1
                            arrowUp.setImageResource(R.drawable.thumb_up_top_green)
                            arrowDown.setImageResource(R.drawable.thumb_down_top)
                            onTrackClickListener.onVote(item.id, item.title, true)
                        } else {
                            onTrackClickListener.onRequestLogin()
                        }
                    }
                    1 -> {
                        item.chartVote.vote = 0
                        arrowUp.setImageResource(R.drawable.thumb_up_top)
                        // The id passed here is the one already held in chartVote; setting vote to
                        // 0 does not clear it.
                        onTrackClickListener.onDeleteVote(item.chartVote.id)
                    }
                    -1 -> {
                        item.chartVote.vote = 1
                        arrowUp.setImageResource(R.drawable.thumb_up_top_green)
                        arrowDown.setImageResource(R.drawable.thumb_down_top)
                        onTrackClickListener.onUpdateVote(item.id, item.title, true)
                    }
                }
            }

            // Down click mirrors the up click: 0 votes down when logged in, 1 switches to down,
            // and -1 clears the vote.
            arrowDown.setOnClickListener {
                val isLoggedIn = (context as MainActivityV2).userProfile != null

                when (item.chartVote.vote) {
                    0 -> {
                        if (isLoggedIn) {
                            item.chartVote.vote = -1
                            arrowUp.setImageResource(R.drawable.thumb_up_top)
                            arrowDown.setImageResource(R.drawable.thumb_down_top_red)
                            onTrackClickListener.onVote(item.id, item.title, false)
                        } else {
                            onTrackClickListener.onRequestLogin()
                        }
                    }
                    1 -> {
                        item.chartVote.vote = -1
                        arrowUp.setImageResource(R.drawable.thumb_up_top)
                        arrowDown.setImageResource(R.drawable.thumb_down_top_red)
                        onTrackClickListener.onUpdateVote(item.id, item.title, false)
                    }
                    -1 -> {
                        item.chartVote.vote = 0
                        arrowDown.setImageResource(R.drawable.thumb_down_top)
                        onTrackClickListener.onDeleteVote(item.chartVote.id)
                    }
                }
            }

            trackTitle.text = item.title
            trackArtist.text = item.artist
            trackAlbum.text = item.album

            // DiskCacheStrategy.DATA caches the fetched source data rather than resized results;
            // the placeholder stays until the image loads.
            Glide.with(context)
                .load(item.image)
                .placeholder(R.drawable.message_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(trackImage)

            val loadingIndicator = itemView.findViewById<ProgressBar>(R.id.loading_indicator)
            val checkVideoText = itemView.findViewById<TextView>(R.id.check_video_text)
            // The artist and title fill the format arguments of the string resource, and the
            // result is parsed as HTML so that markup in it renders.
            val checkVideoTextSpanned = context.resources.getString(R.string.check_the_video_secondary, item.artist, item.title)

            checkVideoText.text = HtmlCompat.fromHtml(checkVideoTextSpanned, HtmlCompat.FROM_HTML_MODE_LEGACY)

            val webView = itemView.findViewById<WebView>(R.id.web_view)
            // The player stays hidden and the progress bar shows until onPageFinished reveals the
            // page.
            webView.visibility = INVISIBLE
            webView.webChromeClient = WebChromeClient()
            webView.settings.pluginState = WebSettings.PluginState.ON
            webView.settings.pluginState = WebSettings.PluginState.ON_DEMAND
            webView.webViewClient = object: WebViewClient() {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    loadingIndicator.visibility = VISIBLE
                    webView.visibility = INVISIBLE
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    loadingIndicator.visibility = GONE
                    webView.visibility = VISIBLE
                    super.onPageFinished(view, url)
                }
            }
            webView.settings.javaScriptEnabled = true
            webView.setBackgroundColor(Color.TRANSPARENT)
            // The id is everything after the last slash, so "a/b/abc123" gives "abc123"; with no
            // slash, lastIndexOf returns -1 and the whole string is used.
            val videoId = item.embedVideo.substring(item.embedVideo.lastIndexOf('/') + 1)
            Log.d(TAG, videoId)

            // %% becomes a literal % under String.format, giving 100% width and height, and %s
            // receives the video id.
            val html = """<iframe width="100%%" height="100%%" src="https://www.youtube.com/embed/%s" title="YouTube video player" frameborder="0" allow="accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share" allowfullscreen></iframe>"""
            // htmlEncode escapes quotes, angle brackets and ampersands, so the id stays inside the
            // src attribute value.
            val updatedVideo = html.format(TextUtils.htmlEncode(videoId))
            webView.loadData(updatedVideo, "text/html", "utf-8")
            // embedVideo becomes the base URL, so the page's origin and any relative URLs resolve
            // against it.
            webView.loadDataWithBaseURL(
                item.embedVideo,
                updatedVideo,
                "text/html",
                "utf-8",
                null
            )

            topPosition.text = item.position.currentWeek.toString()

            // A negative change shows a red down arrow, while zero or a positive change shows a
            // green up arrow. For example, -3 shows red, and 0 hides the block.
            val weekVariation = item.position.changed
            val color = if (weekVariation < 0) {
                ContextCompat.getColor(context, R.color.lamusica_red)
            } else {
                ContextCompat.getColor(context, R.color.lamusica_green)
            }
            val drawable = if (weekVariation < 0) {
                ContextCompat.getDrawable(context, R.drawable.red_down_arrow)
            } else {
                ContextCompat.getDrawable(context, R.drawable.green_up_arrow)
            }

            // INVISIBLE rather than GONE keeps the block's space, so the rest of the row does not
            // shift when there is no change.
            lastWeekVariation.visibility = if (weekVariation != 0) VISIBLE else INVISIBLE
            lastWeekPosition.text = item.position.lastWeek
            lastWeekPosition.setTextColor(color)
            lastWeekArrow.setImageDrawable(drawable)

            // The click closure below toggles its own copy of this flag, captured at bind time
            // along with position.
            var visible = position == currentVisiblePosition
            trackDetails.visibility = if (visible) VISIBLE else GONE
            // For example, with card 2 open, tapping card 5 sets the position to 5, rebinds card 2
            // as collapsed and opens card 5 directly. Tapping card 5 again sets -1, and card 5 is
            // then rebound collapsed.
            trackItem.setOnClickListener {

                val old = currentVisiblePosition
                currentVisiblePosition = if (visible) -1 else position
                visible = !visible

                // With -1 there is no open card to collapse, so nothing is rebound.
                if (old != -1) {
                    notifyItemChanged(old)
                }

                trackDetails.visibility = if (visible) VISIBLE else GONE
            }

            val relatedContentText = itemView.findViewById<TextView>(R.id.related_content_text)
            val relatedContent = itemView.findViewById<LinearLayout>(R.id.related_content)

            // A null or empty related list hides the whole section.
            if (!item.relatedContent.isNullOrEmpty()) {
                relatedContent.visibility = View.VISIBLE
                val relatedArtist1 = itemView.findViewById<ImageView>(R.id.related_1)
                val relatedArtist2 = itemView.findViewById<ImageView>(R.id.related_2)
                val relatedArtist3 = itemView.findViewById<ImageView>(R.id.related_3)
                val relatedArtist4 = itemView.findViewById<ImageView>(R.id.related_4)

                // Every slot is hidden first so that a recycled holder keeps no thumbnails from an
                // earlier row; only the filled slots are shown again below.
                relatedArtist1.visibility = View.GONE
                relatedArtist2.visibility = View.GONE
                relatedArtist3.visibility = View.GONE
                relatedArtist4.visibility = View.GONE

                val relatedContentTextSpanned = context.resources.getString(R.string.check_related_content, item.artist)
                relatedContentText.text = HtmlCompat.fromHtml(relatedContentTextSpanned, HtmlCompat.FROM_HTML_MODE_LEGACY)

                val relateds = arrayListOf(relatedArtist1, relatedArtist2, relatedArtist3, relatedArtist4)
                var index = 0

                // With six related items, slots 0 to 3 are filled and the rest are skipped; with
                // two items, slots 2 and 3 stay hidden.
                for (related in item.relatedContent) {
                    // Only four preview slots exist in the layout
                    if (index > 3) break

                    Glide.with(context)
                        .load(related.images.square)
                        .placeholder(R.drawable.message_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(relateds[index])
                    relateds[index].visibility = View.VISIBLE

                    relateds[index].setOnClickListener {
                        // The link is WEB_LINK followed by the item's type, a slash and its id.
                        onTrackClickListener.onClick("$WEB_LINK${related.type}/${related.id}")
                    }

                    index++
                }
            } else {
                relatedContent.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView adds
        // the view itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_track_top_list, parent, false)

        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    /**
     * Every holder created here is an ItemViewHolder; any other holder type throws
     * IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(tracks[position], position)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Replaces every "embed/" followed by letters, digits, underscores or hyphens, so
     * "x/embed/ab-1?s=2" with "NEW" becomes "x/embed/NEW?s=2". newVideoId is read as a replacement
     * template, so a $ or backslash in it is treated specially.
     */
    fun replaceVideoId(embedCode: String, newVideoId: String): String {
        val pattern = "embed/([\\w-]+)"
        val regex = Regex(pattern)
        return regex.replace(embedCode, "embed/$newVideoId")
    }
}
