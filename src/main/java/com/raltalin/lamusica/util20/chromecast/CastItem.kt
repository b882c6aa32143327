/*
 * Wraps a content URI and an integer type code so the item can be sent to a Cast receiver as a
 * MediaQueueItem. setMetadata copies the title, artist and artwork from a Bundle keyed by
 * MediaMetadataCompat constants into a Cast MediaMetadata whose kind depends on type.
 * toMediaQueueItem then pairs that metadata with a stream type and content type chosen by the same
 * code. Changing type between the two calls can give metadata of one kind with stream settings of
 * another.
 */
package com.raltalin.lamusica.util20.chromecast

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage

/**
 * Después de crear este ítem, debe invocarse a setMetadata, pasando un metadata que se usará
 * para completar un MediaMetadata que será asociado a un MediaInfo que se usará para crear el
 * MediaQueueItem final.
 * */
class CastItem(
        var data: Uri,
        var type: Int
) {
    var itemPosition: Int = 0
    var isPlayWhenReadyState = false
    private val AUDIO_MIME_TYPE = "application/vnd.americandynamics.acc"
    private val VIDEO_MIME_TYPE = "application/x-mpegURL"
    var mediaSource: MediaSource? = null
    /**
     * Null until setMetadata runs with a known type. Each call replaces it with a new instance
     * instead of editing the old one.
     */
    var mediaMetadata: MediaMetadata? = null

//----------------------------------------------------------------------------------------------------------------------------------
    companion object {
        /**
         * The TYPE_* codes below are the values the when blocks switch on through the type field.
         */
        const val KEY_MEDIA_TYPE = "lm_media_type"
        const val TYPE_LIVE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_TRACK = 2
        const val TYPE_ADS = 3
        const val TYPE_RADIO = 4
    }


//----------------------------------------------------------------------------------------------------------------------------------
    fun getUriString() = data.toString()

//----------------------------------------------------------------------------------------------------------------------------------
    /** Crea {@link #mediaMetadata} de acuerdo al tipo de contenido (video, live, ads, track, radio).
     */
    fun setMetadata(metadata: Bundle) {
        // There is no else branch, so a type outside 0–4 leaves mediaMetadata unchanged. On a
        // fresh item it stays null, and toMediaQueueItem then throws.
        when (type) {
            TYPE_VIDEO, TYPE_LIVE, TYPE_ADS -> {
                mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
                // The !! makes a Bundle without a title throw NullPointerException. Artwork is
                // optional and is added only when its key is present.
                mediaMetadata!!.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)!!)
                metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { mediaMetadata!!.addImage(WebImage(Uri.parse(it))) }
            }
            TYPE_TRACK -> {
                mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
                mediaMetadata!!.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)!!)
                // Tracks also require an artist, so a Bundle without one throws here.
                mediaMetadata!!.putString(MediaMetadata.KEY_ARTIST, metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)!!)
                metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { mediaMetadata!!.addImage(WebImage(Uri.parse(it))) }
                metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { mediaMetadata!!.addImage(WebImage(Uri.parse(it))) }
            }
            TYPE_RADIO -> {
                mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
                mediaMetadata!!.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)!!)
                metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { mediaMetadata!!.addImage(WebImage(Uri.parse(it))) }
                metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { mediaMetadata!!.addImage(WebImage(Uri.parse(it))) }
            }
        }
    }

//---------------------------------------------------------------------------------------------------------------------------------------
    @Deprecated("use setMetadata")
    fun setMetadata(livestreamTitle: String?, imageUrl: String?) {
        // Always builds movie-type metadata whatever type holds, and throws if livestreamTitle is
        // null.
        mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        mediaMetadata!!.putString(MediaMetadata.KEY_TITLE, livestreamTitle!!)
        imageUrl?.let { mediaMetadata!!.addImage(WebImage(Uri.parse(it))) }
    }

//----------------------------------------------------------------------------------------------------------------------------------
    fun toMediaQueueItem() : MediaQueueItem {
        // Every branch dereferences mediaMetadata, so this throws unless setMetadata produced it
        // first.
        val builder: MediaInfo.Builder
        // Example: TYPE_RADIO (4) gives a live stream with the audio content type. TYPE_TRACK (2)
        // and TYPE_ADS (3) fall into else and go out as buffered audio, while setMetadata gives
        // TYPE_ADS movie metadata.
        when(type) {
            TYPE_VIDEO -> {   // VideoAsset
                builder = MediaInfo.Builder(getUriString())
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(VIDEO_MIME_TYPE)
                        .setMetadata(mediaMetadata!!)
            }
            TYPE_LIVE -> {    // LiveAsset
                builder = MediaInfo.Builder(getUriString())
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(VIDEO_MIME_TYPE)
                        .setMetadata(mediaMetadata!!)
            }
            TYPE_RADIO -> {
                builder = MediaInfo.Builder(getUriString())
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType(AUDIO_MIME_TYPE)
                        .setMetadata(mediaMetadata!!)
            }
            else -> {
                builder = MediaInfo.Builder(getUriString())
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(AUDIO_MIME_TYPE)
                        .setMetadata(mediaMetadata!!)
            }
        }
        // Uses the queue item builder's defaults; itemPosition and isPlayWhenReadyState are not
        // copied into the result.
        return MediaQueueItem.Builder(builder.build()).build()
    }
}
