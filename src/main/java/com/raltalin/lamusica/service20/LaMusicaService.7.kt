package com.raltalin.lamusica.service20

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.net.toUri
import androidx.media.MediaBrowserServiceCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.Catalog
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.Section
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.deeplinking.DeepLink
import com.raltalin.lamusica.util20.deeplinking.Extras
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager
import com.raltalin.lamusica.validation20.PackageValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.ceil

class LaMusicaService : MediaBrowserServiceCompat() {

    companion object {

        private const val ANDROID_AUTO_EMPTY_ROOT = "@empty@"

        private const val BROWSABLE_PODCAST_ID_PREFIX = "BROWSABLE__PODCASTS-"
        private const val BROWSABLE_PLAYLISTS_ID_PREFIX = "BROWSABLE__PLAYLISTS-"
        private const val NAVIGATION_RECENT = "__RECENT__"
        private const val NAVIGATION_STATIONS = "__STATIONS__"
        private const val NAVIGATION_PODCASTS = "__PODCASTS__"
        private const val NAVIGATION_PLAYLISTS = "__PLAYLISTS__"

    }

    private lateinit var mediaSession: MediaSessionCompat
    private val serviceJob = Job()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)
    private var catalog: List<Catalog>? = null
    private lateinit var packageValidator: PackageValidator
    lateinit var storage: PersistentStorage
    private val pageSize = 10

    private fun getCurrentPage(indexPosition: Int): Int {
        // Integer division truncates before ceil runs, so ceil does nothing and the result is a
        // 1-based page. With pageSize 10, indexPosition 0..9 gives page 1 and 10..19 gives page 2.
        // For example, 23 / 10 = 2, so page 3.
        return ceil((indexPosition / pageSize).toDouble()).toInt() + 1
    }

    /**
     * The shared index is advanced before it is read, so the episode fetched is the one after the
     * current one. A second call skips one more episode.
     */
    private fun getNextEpisode() {
        MediaNavigationUtil.increaseIndexPosition()
        val indexPosition = MediaNavigationUtil.getIndexPosition()
        val page = getCurrentPage(indexPosition)
        // This is the offset inside the current page, always 0..pageSize-1 for a non-negative
        // index. For example, index 23 on page 3 gives 23 - 20 = 3.
        val episodeIndex = indexPosition - ((page - 1) * pageSize)

        Log.d("PodcastPlayer", "indexPosition: ${indexPosition}")
        Log.d("PodcastPlayer", "page: ${page}")
        Log.d("PodcastPlayer", "episodeIndex: ${episodeIndex}")

        val extras = MediaNavigationUtil.getExtras()
        val podcastId = extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")

        // With no parent id in the navigation extras, nothing is loaded and the index stays
        // advanced.
        if (podcastId != null) {
            findEpisodeByIndex(podcastId, episodeIndex, page, false)
        }
    }

    private fun loadEpisode(podcastEpisode: PodcastEpisodeV2, mediaResumed: Boolean) {
        AnalyticsManager.setPodcastSessionData(true, podcastEpisode)
        val target = LoadEpisodeTarget(podcastEpisode, this, mediaResumed)
        val urlWithHttps = podcastEpisode.image
        // Falls back to plain http when the https image fails to load
        Glide
            .with(this)
            .asBitmap()
            .load(urlWithHttps)
            .error(Glide.with(this).asBitmap().load(urlWithHttps.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(target)
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // A caller that fails validation still gets a root, but only the empty one. Search is
        // advertised only to known callers.
        val isKnownCaller = packageValidator.isKnownCaller(clientPackageName, clientUid)
        val extras = Bundle().apply {
            putBoolean("android.media.browse.SEARCH_SUPPORTED", isKnownCaller)
            putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
            putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
            putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
            putBoolean("android.media.browse.AUTO_TABS_OPT_IN_HINT", true)
        }

        val browserRoot: BrowserRoot
        if (isKnownCaller) {
            // A known caller that asks for recent media gets the recent root, which onLoadChildren
            // answers from storage alone.
            val isRecent = rootHints?.getBoolean(BrowserRoot.EXTRA_RECENT) ?: false

            browserRoot = BrowserRoot(
                if (isRecent) NAVIGATION_RECENT else "/",
                extras
            )
        } else {
            // This root id matches none of the branches in onLoadChildren and has no "-" segment
            // to parse, so it always yields an empty list.
            browserRoot = BrowserRoot(ANDROID_AUTO_EMPTY_ROOT, extras)
        }
        return browserRoot
    }

    override fun onLoadChildren(
        parentMediaId: String,
        result: Result<MutableList<MediaItem>>
    ) {
        if (parentMediaId == NAVIGATION_RECENT) {
            // The recent root returns at most one item. When nothing is stored, the result is
            // null, not an empty list.
            val recentItem: MediaItem? = storage.loadRecentMedia();
            result.sendResult(recentItem?.let { mutableListOf(it) })
            return
        }
        val mediaItems = mutableListOf<MediaItem>()

        // An unset or empty catalog sends an empty list for every id except the recent root.
        if (catalog?.isNotEmpty() == true) {
            when {
                parentMediaId == "/" -> {
                    catalog?.forEach { item ->
                        mediaItems += createBrowsableMediaItem(
                            when (item.title.en) {
                                // The section kind is picked by matching the English title against
                                // string resources. An unmatched title falls back to the stations
                                // node.
                                resources.getString(R.string.title_radios) -> {
                                    NAVIGATION_STATIONS
                                }

                                resources.getString(R.string.title_podcasts) -> {
                                    NAVIGATION_PODCASTS
                                }

                                resources.getString(R.string.title_playlists) -> {
                                    NAVIGATION_PLAYLISTS
                                }

                                else -> {
                                    NAVIGATION_STATIONS
                                }
                            },
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri()
                        )
                    }
                }

                parentMediaId == NAVIGATION_STATIONS -> {
                    // Stations, podcasts and playlists are read by position 0, 1 and 2. The
                    // catalog order must therefore match these indices, or get() throws.
                    catalog?.get(0)?.items?.forEach { item ->
                        mediaItems += createPlayableMediaItem(
                            item.id,
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri(),
                            Bundle().apply {
                                putString("com.raltalin.lamusica.MEDIA_ID", item.id)
                                putString("com.raltalin.lamusica.MEDIA_TYPE", "station")
                                putString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
                                putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                            }
                        )
                    }
                }

                parentMediaId == NAVIGATION_PODCASTS -> {
                    catalog?.get(1)?.items?.forEachIndexed { index, item ->
                        mediaItems += createBrowsableMediaItem(
                            BROWSABLE_PODCAST_ID_PREFIX + index,
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri()
                        )
                    }
                }

                parentMediaId == NAVIGATION_PLAYLISTS -> {
                    catalog?.get(2)?.items?.forEachIndexed { index, item ->
                        mediaItems += createBrowsableMediaItem(
                            BROWSABLE_PLAYLISTS_ID_PREFIX + index,
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri()
                        )
                    }
                }

                else -> {
                    // Browsable ids look like "<prefix>-<section index>"
                    val segments = parentMediaId.split("-")
                    if (segments.isNotEmpty()) {
                        // Playlists are checked first. Both prefixes contain a single "-", which
                        // keeps segments[1] as the index.
                        if (parentMediaId.contains(BROWSABLE_PLAYLISTS_ID_PREFIX)) {
                            // The item at that index must be a Section, or the cast throws.
                            val items =
                                (catalog?.get(2)?.items?.get(segments[1].toInt()) as Section).items

                            items.forEach { item ->
                                mediaItems += createPlayableMediaItem(
                                    item.id,
                                    item.title.en,
                                    item.subtitle.en,
                                    item.img.toUri(),
                                    Bundle().apply {
                                        putString("com.raltalin.lamusica.MEDIA_ID", item.id)
                                        putString("com.raltalin.lamusica.MEDIA_TYPE", "playlist")
                                        putString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
                                        putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                                    }
                                )
                            }
                        } else if (parentMediaId.contains(BROWSABLE_PODCAST_ID_PREFIX)) {
                            val items =
                                (catalog?.get(1)?.items?.get(segments[1].toInt()) as Section).items

                            items.forEach { item ->
                                mediaItems += createPlayableMediaItem(
                                    item.id,
                                    item.title.en,
                                    item.subtitle.en,
                                    item.img.toUri(),
                                    Bundle().apply {
                                        putString("com.raltalin.lamusica.MEDIA_ID", item.id)
                                        putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                                        // Only podcast episodes carry a parent id. Stations and
                                        // playlists put an empty string here.
                                        putString("com.raltalin.lamusica.MEDIA_PARENT_ID", item.parentId)
                                        putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        result.sendResult(mediaItems)
    }

    private fun createBrowsableMediaItem(
        mediaId: String,
        title: String,
        subtitle: String,
        iconUri: Uri
    ) =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(iconUri)
                .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        )

    private fun createPlayableMediaItem(
        mediaId: String,
        title: String,
        subtitle: String,
        iconUri: Uri,
        extras: Bundle
    ) =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(iconUri)
                .setExtras(extras)
                .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        )

    private fun saveRecentItemPlayedToStorage(extras: Bundle?) {
        // Nothing is recorded while companion ads play, so the last real content stays as the
        // recent item.
        if (AdsManager.getIsPlayingCompanionAds()) {
            return
        }

        MediaNavigationUtil.getContentBase()?.let { contentBase ->
            val mediaDescription: MediaDescriptionCompat
            if (contentBase.type == "podcast") {
                // The id currently under METADATA_KEY_MEDIA_ID becomes the recent item's media id.
                // The content base id is stored as the parent id.
                val parentId = extras?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                val mediaId = contentBase.id
                extras?.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", mediaId)
                // The media type is copied from the genre metadata key, defaulting to empty.
                extras?.putString("com.raltalin.lamusica.MEDIA_TYPE", extras?.getString(MediaMetadataCompat.METADATA_KEY_GENRE, ""))

                extras?.let {
                    val deepLinkExtras = Extras(
                        it.getString("com.raltalin.lamusica.MEDIA_ID", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_TYPE", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", ""),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED", true),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true),
                        it.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0L)
                    )
                    // The media id in the metadata is required here. Without it this throws.
                    val deepLink = DeepLink(parentId!!, deepLinkExtras, false)
                    UserPropertiesUtil.saveLastPlayingDeepLink(applicationContext, deepLink)
                }

                mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(parentId)
                    .setIconBitmap(extras!!.getParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                    .setTitle(extras.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setSubtitle(extras.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setDescription(extras.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setIconUri(extras.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)!!.toUri())
                    .setExtras(extras)
                    .build()

            } else {
                mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(contentBase.id)
                    .setTitle(contentBase.title.en)
                    .setSubtitle(contentBase.description.en)
                    .setDescription(contentBase.description.en)
                    .setIconUri(contentBase.images.thumbnail.portrait.toUri())
                    .setExtras(extras)
                    .build()
            }

            // The save runs on the service scope's main dispatcher, not inline with the caller.
            serviceScope.launch {
                storage.saveRecentMedia(mediaDescription)
            }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {

        Log.d("LaMusicaService","onTaskRemoved")
        stopRecordingByStateChange("TaskRemoved")

        if (PodcastSessionManager.getIsSessionActive()) {
            // The position is computed before the session is stopped, so the stored position
            // reflects playback up to removal.
            val state: PlaybackStateCompat = mediaSession.getController().getPlaybackState()
            // While playing, extrapolate the position from the last update time
            val positionMillis = if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                // For example, position 60000 ms at speed 1.0, last updated 1500 ms ago, gives
                // 61500 ms.
                val timeDeltaMillis = SystemClock.elapsedRealtime() -
                        state.lastPositionUpdateTime
                (state.position + timeDeltaMillis * state.playbackSpeed).toLong()
            } else {
                state.position
            }

            PodcastSessionManager.stopSession(positionMillis)
        }
        this.sendAnalyticsSessionReport()
        AnalyticsManager.sendEvent(MixPanelEvent.AppSessionEnd)
        // This blocks the calling thread for 4 seconds after the session report and end event are
        // sent, before playback stops and the service shuts down.
        Thread.sleep(4000)

        super.onTaskRemoved(rootIntent)
        getExoPlayer().stop()
        // DETACH leaves the notification showing while the service leaves the foreground.
        stopForeground(Service.STOP_FOREGROUND_DETACH)
        stopSelf()
    }
}
