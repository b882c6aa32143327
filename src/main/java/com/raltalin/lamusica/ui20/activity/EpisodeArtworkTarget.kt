/*
 * Turns the result of a Glide bitmap load into podcast playback: it builds the MediaMetadata
 * extras for the episode and passes them, with the parsed audio URI, to
 * MainActivityV2.playPodcastAudio. A ready bitmap and a failed load both end in the same
 * startPlayback call, so the episode starts either way.
 */
package com.raltalin.lamusica.ui20.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadata
import android.net.Uri
import android.os.Bundle
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.util20.SourceType

/**
 * Playback starts once the artwork bitmap is ready; if the load fails, the episode plays without
 * artwork.
 */
class EpisodeArtworkTarget(
    private val episode: PodcastEpisodeV2,
    private val date: String,
    private val mainActivityV2: MainActivityV2,
    private val podcastId: String?,
    private val source: SourceType
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        startPlayback(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        startPlayback(null)
    }

    private fun startPlayback(artwork: Bitmap?) {
        val extras = Bundle()
        // The values do not follow the key names: the release date passed in goes under ARTIST and
        // episode.artist goes under ALBUM, so code that reads these extras has to use the same
        // mapping.
        extras.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, episode.id)
        extras.putString(MediaMetadata.METADATA_KEY_TITLE, episode.title)
        extras.putString(MediaMetadata.METADATA_KEY_ARTIST, date)
        extras.putString(MediaMetadata.METADATA_KEY_ALBUM, episode.artist)
        extras.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, episode.image)
        // The bitmap is added only when the load succeeded; after a failure the extras carry only
        // the art URI.
        artwork?.let { extras.putParcelable(MediaMetadata.METADATA_KEY_ALBUM_ART, it) }
        extras.putString(MediaMetadata.METADATA_KEY_GENRE, "podcast-episode")

        val audioUri = Uri.parse(episode.audioUrl)
        mainActivityV2.playPodcastAudio(podcastId, episode, extras, audioUri, source)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
