package com.raltalin.lamusica.service20

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.model20.PodcastEpisodeV2

/**
 * Plays a podcast episode once its image is loaded, with the image as album art; an episode whose
 * image fails to load plays without one. The genre marks the media as an episode, which the
 * preparer reads to resume it where the listener left it.
 */
class LoadEpisodeTarget(
    private val episode: PodcastEpisodeV2,
    private val service: LaMusicaService,
    private val mediaResumed: Boolean
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        play(resource)
    }

    /**
     * A failed image still plays the episode, with null album art, so a bad image URL never holds
     * up playback.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        play(null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    private fun play(artwork: Bitmap?) {
        // Unlike tracks and stations, the episode's metadata goes only to the preparer as extras.
        // service.mediaMetadata is left as it was.
        val extras = Bundle().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode.id)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episode.artist)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, episode.image)
            putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
            // The preparer knows an episode by this genre and resumes it from it. Any other genre
            // here loses the resume.
            putString(MediaMetadataCompat.METADATA_KEY_GENRE, PODCAST_EPISODE)
            putInt(MediaMetadataCompat.METADATA_KEY_DURATION, episode.duration.seconds)
        }
        service.playbackPreparer.onPrepareFromUri(
            Uri.parse(episode.audioUrl),
            service.getPlayWhenReady(mediaResumed, true),
            extras
        )
    }
}
