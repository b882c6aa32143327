/*
 * Backs a podcast page list whose position 0 is a header built from a PodcastContent and whose
 * later positions are PodcastEpisodeV2 rows. podcastElements must hold the content at index 0 and
 * the episodes after it, and podcastContent must be set before binding, since both holders
 * dereference it. The playback fields currentContentId, isPlayingEpisode and isBufferingEpisode
 * decide which row shows the red play, pause or buffering state and an enabled seek bar. playAudio
 * and the video tap fill MediaNavigationUtil's extras, hand playback to MainActivityV2 and then
 * call updateItemChange so the previous and new current rows rebind. Episode indexes passed
 * outward are adapter position minus one, skipping the header.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.downloads.DownloadEpisodeCallback
import com.raltalin.lamusica.util20.downloads.DownloadUtil
import com.raltalin.lamusica.util20.downloads.Episode
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager

import java.io.File
import java.util.Locale

/**
 * getItemViewType returns TYPE_HEADER only for position 0; any other view type code inflates an
 * episode row.
 */
private const val TYPE_HEADER = 1
private const val TYPE_LIST = 2

class PodcastEpisodesAdapter(val context: Context, val onEpisodeClickListener: OnEpisodeClickListener) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * Mixed list: element 0 is cast to PodcastContent and each later element to PodcastEpisodeV2,
     * so a wrong type at a position throws ClassCastException on bind.
     */
    var podcastElements: ArrayList<Any> = ArrayList()
    /**
     * Both flags affect only the row whose episode id equals currentContentId; a change shows only
     * after that row is rebound.
     */
    var isPlayingEpisode = false
    var isBufferingEpisode = false
    /**
     * Id of the episode treated as current; updateItemChange sets it when playback starts from
     * this list.
     */
    var currentContentId: String = ""
    var currentPos = -1
    /**
     * Set while binding the current row, so the next updateItemChange can refresh the row that was
     * current before; -1 means no current row has been bound yet.
     */
    var oldPos = -1

    /**
     * Header binding and episode actions dereference this with !!, so it must be set before the
     * list is shown.
     */
    var podcastContent: PodcastContent? = null
    /**
     * These choose the header's favorite and subscribe icons; a change is visible only after the
     * header rebinds.
     */
    var subscribed: Boolean = false
    var favorited: Boolean = false

    /**
     * Callbacks to the host: onEpisodePlaying receives the current row's seek bar and
     * remaining-time view, and onSetColor receives the header cover's dominant colour.
     */
    interface OnEpisodeClickListener {
        fun onEpisodePlaying(episode: PodcastEpisodeV2, position: Int, seekBar: SeekBar, remainingTime: TextView)
        fun onShare(podcastContent: PodcastContent)
        fun onShow(showId: String)
        fun onFavorite(podcastId: String, podcastTitle: String)
        fun onSubscribe(contentId: String)
        fun onSetColor(color: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.podcast_header, parent, false))
            else -> ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_podcast_episode, parent, false))
        }
    }

    /**
     * Any holder other than the two types created here is rejected with IllegalArgumentException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                val podcastContent = podcastElements[position]
                holder.bind(podcastContent as PodcastContent, position)
            }
            is ItemViewHolder -> {
                val podcastEpisodeV2 = podcastElements[position]
                holder.bind(podcastEpisodeV2 as PodcastEpisodeV2, position)
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_HEADER
            else -> TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return podcastElements.size
    }

    /**
     * Binds the header from the adapter's podcastContent field; the item argument is not read.
     */
    inner class HeaderViewHolder(itemView: View) : BaseViewHolder<PodcastContent>(itemView) {

        override fun bind(item: PodcastContent, position: Int) {
            val backgroundView = itemView.findViewById(R.id.podcast_background) as FrameLayout
            val imageView = itemView.findViewById(R.id.podcast_image) as ImageView
            val titleView = itemView.findViewById(R.id.podcast_title) as TextView
            val subtitleView = itemView.findViewById(R.id.podcast_subtitle) as TextView
            val authorsView = itemView.findViewById(R.id.podcast_authors) as TextView
            val shareView = itemView.findViewById(R.id.podcast_share) as ImageView
            val isFavorited = itemView.findViewById(R.id.podcast_favorited) as ImageView
            val isSubscribed = itemView.findViewById(R.id.podcast_subscribed) as ImageView
            val show = itemView.findViewById(R.id.podcast_show) as LinearLayout

            // The show link is hidden when the content has no showId.
            if (podcastContent?.showId.isNullOrEmpty()) {
                show.visibility = View.GONE
            }

            // The cast throws unless the adapter was created with a MainActivityV2 context.
            val mainActivityV2 = context as MainActivityV2

            if (favorited) {
                isFavorited.setImageResource(R.drawable.ic_favorite_1)
            } else {
                isFavorited.setImageResource(R.drawable.ic_favorite_0)
            }

            if (subscribed) {
                isSubscribed.setImageResource(R.drawable.ic_notification_1)
            } else {
                isSubscribed.setImageResource(R.drawable.ic_notification_0)
            }

            shareView.setOnClickListener {
                onEpisodeClickListener.onShare(podcastContent!!)
            }

            show.setOnClickListener {
                onEpisodeClickListener.onShow(podcastContent!!.showId)
            }

            isFavorited.setOnClickListener {
                // The title is picked by device language, Spanish when the language code is "es"
                // and English otherwise, the same rule used for the text views below.
                onEpisodeClickListener.onFavorite(podcastContent!!.id, if (Locale.getDefault().language == "es") podcastContent!!.title.es else podcastContent!!.title.en)
            }

            isSubscribed.setOnClickListener {
                onEpisodeClickListener.onSubscribe(podcastContent!!.id)
            }

            imageView.setOnClickListener {
                mainActivityV2.showPodcastDetailFragment(podcastContent!!)
            }

            val podcastContentImageUrl = podcastContent!!.images.detail.portrait

            // Same scheme as the episode images: the https URL first, then an http retry through
            // the error request, with original bytes kept in the disk cache.
            val rectTarget =
                Glide.with(context as FragmentActivity)
                .asBitmap()
                .load(podcastContentImageUrl)
                .error(
                    Glide.with(context as FragmentActivity)
                        .asBitmap()
                        .load(podcastContentImageUrl.replace("https://", "http://"))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                )
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)

            rectTarget.into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imageView.setImageBitmap(resource)

                    // Palette runs asynchronously; the dominant colour is reported to the host and
                    // used as the top of the header gradient, falling back to gray when there is
                    // no dominant swatch, and a null palette changes nothing.
                    val mBuilder = Palette.from(resource)
                    mBuilder.generate { p ->
                        var color = ContextCompat.getColor(context, R.color.lamusica_gray)
                        if (p != null) {
                            color = p.getDominantColor(color)
                            onEpisodeClickListener.onSetColor(color)
                            val colors = intArrayOf(color, (context as MainActivityV2).resources.getColor(R.color.lamusica_background_color))
                            val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                            gd.cornerRadius = 0f
                            backgroundView.background = gd
                        }
                    }
                }
            })

            titleView.text =
                when {
                    Locale.getDefault().language == "es" -> podcastContent!!.title.es
                    else -> podcastContent!!.title.en
                }

            subtitleView.text =
                when {
                    Locale.getDefault().language == "es" -> podcastContent!!.subtitle.es
                    else -> podcastContent!!.subtitle.en
                }

            // Hidden when the localized subtitle is empty so it takes no space.
            subtitleView.visibility =
                when {
                    subtitleView.text.isNullOrEmpty() -> View.GONE
                    else -> View.VISIBLE
                }

            authorsView.text =
                when {
                    Locale.getDefault().language == "es" -> podcastContent!!.authors.es
                    else -> podcastContent!!.authors.en
                }
        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<PodcastEpisodeV2>(itemView) {

        /**
         * Records which episode this holder was last bound to; the image callback compares against
         * it so that a bitmap arriving after the holder is recycled for another episode is
         * dropped.
         */
        private var boundEpisodeId: String? = null

        override fun bind(item: PodcastEpisodeV2, position: Int) {
            val mainActivityV2 = context as MainActivityV2
            val episodeImageView = itemView.findViewById(R.id.podcast_episode_image) as ImageView
            val podcastNumber = itemView.findViewById(R.id.podcast_episode_number) as TextView
            val podcastDate = itemView.findViewById(R.id.podcast_formatted_date) as TextView
            val podcastEpisodeTitle = itemView.findViewById(R.id.podcast_episode_title) as TextView
            val seekBar = itemView.findViewById(R.id.podcast_episode_seek_bar) as SeekBar
            val remainingTimeTextView = itemView.findViewById(R.id.podcast_episode_remaining_time) as TextView
            val playPause = itemView.findViewById(R.id.podcast_episode_play_pause) as FrameLayout
            val buffering = itemView.findViewById(R.id.podcast_episode_buffering) as ProgressBar
            val playView = itemView.findViewById(R.id.podcast_episode_play) as ImageView
            val pauseView = itemView.findViewById(R.id.podcast_episode_pause) as ImageView
            val videoView = itemView.findViewById(R.id.podcast_episode_video) as ImageView
            val downloadView = itemView.findViewById(R.id.podcast_episode_download) as ImageView
            val lottieAnimationView = itemView.findViewById(R.id.podcast_download_anim) as LottieAnimationView
            val detailView = itemView.findViewById(R.id.episode_detail_dots) as ImageView
            val episodeDataInfo = itemView.findViewById(R.id.episode_data_info) as LinearLayout

            // Read by position from the adapter list, which is the same element onBindViewHolder
            // passed as item.
            val podcastEpisode = podcastElements[position] as PodcastEpisodeV2
            boundEpisodeId = podcastEpisode.id

            podcastEpisodeTitle.text = podcastEpisode.title

            val podcastFormattedDate: String =
                when {
                    Locale.getDefault().language == "es" -> podcastEpisode.podcastFormattedDate.es
                    else -> podcastEpisode.podcastFormattedDate.en
                }

            podcastDate.text = podcastFormattedDate

            val podcastEpisodeNumber: String =
                when {
                    Locale.getDefault().language == "es" -> podcastEpisode.episodeNumber.es
                    else -> podcastEpisode.episodeNumber.en
                }

            // Example: episode number "12" and formatted duration "45:00" produce "12 • 45:00".
            podcastNumber.text = "$podcastEpisodeNumber \u2022 ${podcastEpisode.duration.formatted}"

            // Stored progress is looked up by podcast id and episode id, with the duration in
            // seconds used to compute the bar position and the remaining-time text.
            val episodeProgress = PodcastSessionManager.getEpisodeProgress(podcastContent!!.id, podcastEpisode.id, podcastEpisode.duration.seconds)

            // Seeking is enabled only on the current episode and only when it is not buffering.
            seekBar.isEnabled = podcastEpisode.id == currentContentId && !isBufferingEpisode
            seekBar.isIndeterminate = false
            seekBar.progress = episodeProgress.progress

            remainingTimeTextView.text = episodeProgress.formattedProgress

            // For the current row, its adapter position is remembered in oldPos, the red play icon
            // is used and the episode index is pushed to MediaNavigationUtil and the host.
            if (podcastEpisode.id == currentContentId) {
                oldPos = position
                playView.setImageDrawable(ResourcesCompat.getDrawable(mainActivityV2.resources, R.drawable.ic_play_red, null))

                // Skips the header: adapter position 3 is episode index 2.
                val realPosition = position - 1

                Log.d("PodcastPlayer", "position: $position realPosition: $realPosition")

                MediaNavigationUtil.setIndexPosition(realPosition)

                // Called on every bind of the current row, so the host always holds this holder's
                // live seek bar and remaining-time view.
                onEpisodeClickListener.onEpisodePlaying(podcastEpisode, realPosition, seekBar, remainingTimeTextView)

                // mutate gives this seek bar its own thumb drawable so the alpha change does not
                // leak to other bars; the thumb is hidden and the bar indeterminate while
                // buffering.
                seekBar.thumb.mutate().alpha = when (isBufferingEpisode) {
                    true -> 0
                    false -> 255
                }

                seekBar.isIndeterminate = isBufferingEpisode

                // Playing takes precedence: when both flags are set the pause icon shows, not the
                // spinner.
                when {
                    isPlayingEpisode -> {
                        playView.visibility = View.INVISIBLE
                        pauseView.visibility = View.VISIBLE
                        buffering.visibility = View.INVISIBLE
                    }
                    isBufferingEpisode -> {
                        playView.visibility = View.INVISIBLE
                        pauseView.visibility = View.INVISIBLE
                        buffering.visibility = View.VISIBLE
                    }
                    else -> {
                        playView.visibility = View.VISIBLE
                        pauseView.visibility = View.INVISIBLE
                        buffering.visibility = View.INVISIBLE
                    }
                }
            } else {
                // Non-current rows always show the gray play icon with a hidden thumb, whatever
                // the playback flags say.
                playView.setImageDrawable(ResourcesCompat.getDrawable(mainActivityV2.resources, R.drawable.ic_play_gray, null))

                playView.visibility = View.VISIBLE
                pauseView.visibility = View.INVISIBLE
                buffering.visibility = View.INVISIBLE

                seekBar.thumb.mutate().alpha = 0
            }

            // Opens the episode detail with the episode index (position - 1); nothing happens when
            // podcastContent is null.
            detailView.setOnClickListener {
                if(podcastContent != null) {
                    mainActivityV2.showSinglePodcastEpisodeFragment(podcastContent!!.id,
                        if (Locale.getDefault().language == "es") podcastContent!!.title.es else podcastContent!!.title.en,
                        podcastEpisode,
                        position - 1)
                }
            }

            // The downloaded icon is chosen by whether the episode id appears in the stored
            // downloaded-files list.
            val downloaded = downloadedEpisode(podcastEpisode.id)
            downloadView.setImageResource(
                when (downloaded) {
                    true -> R.drawable.ic_downloaded
                    false -> R.drawable.ic_downloadable
                }
            )

            // The download record combines title and duration, e.g. "Intro - 45:00", and uses the
            // podcast's portrait thumbnail. The icon is swapped for the animation until
            // onDownloadComplete restores it as downloaded.
            downloadView.setOnClickListener {
                val episode = Episode(
                    podcastEpisode.id,
                    "",
                    podcastEpisode.description,
                    podcastEpisode.podcastFormattedDate.en,
                    podcastEpisode.title + " - " + podcastEpisode.duration.formatted,
                    podcastContent!!.images.thumbnail.portrait,
                    podcastEpisode.audioUrl
                )
                downloadView.visibility = View.GONE
                lottieAnimationView.visibility = View.VISIBLE

                DownloadUtil.prepareFileForDownload(context,
                    episode,
                    object: DownloadEpisodeCallback {
                        override fun onDownloadComplete() {
                            downloadView.setImageResource(R.drawable.ic_downloaded)
                            downloadView.visibility = View.VISIBLE
                            lottieAnimationView.visibility = View.GONE
                        }
                    }
                )
            }

            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not an
            // episode has a video.
            videoView.visibility = when(podcastEpisode.videoUrl.isNotEmpty()) {
                true -> View.VISIBLE
                false -> View.INVISIBLE
            }

            // Fills the same navigation extras as playAudio, reports the analytics session, starts
            // the video through the activity and marks this row as current.
            videoView.setOnClickListener {
                MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastContent!!.id)
                MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", podcastEpisode.id)
                MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                MediaNavigationUtil.extras.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0)

                MediaNavigationUtil.setIndexPosition(position - 1)

                mainActivityV2.sendAnalyticsSessionReport()

                podcastContent?.let {
                    AnalyticsManager.setContentBase(it)
                }

                mainActivityV2.playPodcastVideo(podcastContent!!.id, podcastEpisode, SourceType.PODCAST)

                updateItemChange(position, podcastEpisode.id)
            }

            val podcastEpisodeImageUrl = podcastEpisode.image

            val rectTarget =
                Glide.with(context as FragmentActivity)
                    .asBitmap()
                    .load(podcastEpisodeImageUrl)
                    .error(
                        Glide.with(context as FragmentActivity)
                            .asBitmap()
                            .load(podcastEpisodeImageUrl.replace("https://", "http://"))
                    )
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)


            rectTarget.into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Ignores the bitmap if the holder has since been rebound to a different
                    // episode.
                    if (boundEpisodeId != podcastEpisode.id) return
                    episodeImageView.setImageBitmap(resource)
                    // The play listeners are attached here, not in bind, because playAudio needs
                    // the loaded bitmap as album art.
                    playPause.setOnClickListener {
                        playAudio(podcastContent!!.id, mainActivityV2, podcastEpisode, podcastFormattedDate, resource, position)
                    }

                    episodeImageView.setOnClickListener {
                        playAudio(podcastContent!!.id, mainActivityV2, podcastEpisode, podcastFormattedDate, resource, position)
                    }

                    episodeDataInfo.setOnClickListener {
                        playAudio(podcastContent!!.id, mainActivityV2, podcastEpisode, podcastFormattedDate, resource, position)
                    }
                }
            })
        }

    }

    /**
     * Linear scan of the stored downloaded episodes, returning true at the first matching id.
     */
    private fun downloadedEpisode(episodeId: String): Boolean {
        val episodes = UserPropertiesUtil.getDownloadedFiles(context).episodes
        for(item in episodes) {
            if(item.id == episodeId) {
                return true
            }
        }

        return false
    }

    /**
     * Fills the navigation extras, builds the metadata bundle with the episode bitmap as album
     * art, and sets the content on MediaNavigationUtil, AnalyticsManager and ShareUtil. It then
     * picks a local or remote source, asks the activity to play and marks the row current.
     */
    fun playAudio(podcastId: String, mainActivityV2: MainActivityV2, podcastEpisodeV2: PodcastEpisodeV2, podcastFormattedDate: String, resource: Bitmap, position: Int) {
        MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastId)
        MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", podcastEpisodeV2.id)
        MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
        MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
        MediaNavigationUtil.extras.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0)

        val bundle = Bundle()
        bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, podcastEpisodeV2.id)
        bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcastEpisodeV2.title)
        // The formatted date goes in the ARTIST field and the episode's artist in ALBUM.
        bundle.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, podcastFormattedDate)
        bundle.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, podcastEpisodeV2.artist)
        bundle.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, podcastEpisodeV2.image)
        bundle.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
        bundle.putString(MediaMetadataCompat.METADATA_KEY_GENRE, "podcast-episode")
        bundle.putInt(MediaMetadataCompat.METADATA_KEY_DURATION, podcastEpisodeV2.duration.seconds)

        mainActivityV2.sendAnalyticsSessionReport()

        podcastContent?.let {
            MediaNavigationUtil.setContentBase(it)
            AnalyticsManager.setContentBase(it)
            ShareUtil.setAudioContentSlug(it.slug)
        }

        val audioUrl = podcastEpisodeV2.audioUrl
        val fileName = "${podcastEpisodeV2.id}-${audioUrl.substring(audioUrl.lastIndexOf('/') + 1)}"
        val localDir = context.filesDir
        val localFile = File(localDir, fileName)
        // A previously downloaded file is played from its local path; otherwise the remote URL is
        // streamed.
        val fileUrl = if(localFile.exists()) localFile.path else audioUrl
        Log.d("DownloadManager", "fileUrl: $fileUrl")
        val uri = Uri.parse(fileUrl)
        mainActivityV2.playPodcastAudio(podcastId, podcastEpisodeV2, bundle, uri, SourceType.PODCAST)

        updateItemChange(position, podcastEpisodeV2.id)
    }

    /**
     * Refreshes the previously current row and the new one; oldPos itself is updated only when the
     * new row rebinds and sees its id equal to currentContentId.
     */
    private fun updateItemChange(position: Int, mediaId: String) {
        currentContentId = mediaId

        if (oldPos != -1) {
            notifyItemChanged(oldPos)
        }

        currentPos = position
        notifyItemChanged(position)
    }

    companion object {
        /**
         * Returned by getItemViewType for every position except 0.
         */
        private const val TYPE_ITEM = 2
    }

}
