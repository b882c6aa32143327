/*
 * Plays a playlist track once Glide has tried to load its image: both success and failure lead to
 * play, with the bitmap or null as album art. play replaces the service's metadata with a new
 * bundle for the track. It then hands the track's stream URL and that same bundle to the playback
 * preparer. Later writes into service.mediaMetadata therefore act on the bundle of the item now
 * playing.
 */
package com.raltalin.lamusica.service20

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.model20.Track

/**
 * Plays a playlist track once its image is loaded, with the image as album art; a track whose
 * image fails to load plays without one.
 */
class NextTrackTarget(
    private val track: Track,
    private val service: LaMusicaService,
    private val mediaResumed: Boolean,
    private val newSession: Boolean
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        play(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        play(null)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    private fun play(artwork: Bitmap?) {
        // A new bundle each time, so no field of the previous item survives. The album slot
        // carries the name of the service's current playlist.
        service.mediaMetadata = Bundle().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.id)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artistName)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, service.currentPlaylist)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, track.image)
            putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
            putString(MediaMetadataCompat.METADATA_KEY_GENRE, PLAYLIST)
        }
        service.playbackPreparer.onPrepareFromUri(
            Uri.parse(service.getPlaylistStreamUrl(track.id)),
            service.getPlayWhenReady(mediaResumed, newSession),
            service.mediaMetadata
        )
    }
}
