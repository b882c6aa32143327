package com.raltalin.lamusica.service20

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.ads.AdsManager

/**
 * Plays a station once its logo is loaded: the station becomes the current content, its metadata
 * names the station and the show on air, and its stream from the stream settings goes to the ad
 * stream manager. A station whose logo fails to load plays without it; a station without valid
 * stream settings is not played.
 */
class LoadStationTarget(
    private val service: LaMusicaService,
    private val station: StationContent,
    private val radioTitle: String,
    private val scheduleTime: String,
    private val logo: String,
    private val mediaResumed: Boolean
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
        // With no stream settings, or invalid ones, nothing below runs. The current station, the
        // analytics session and the metadata stay as they were.
        val streamSettings = station.streamSettings ?: return
        // isValid is declared in the service's scope, so it needs the service as its receiver.
        if (!with(service) { streamSettings.isValid() }) return

        // Every holder is pointed at this station before playback starts, so analytics, sharing
        // and ads all refer to it from the first event.
        service.currentStationContent = station
        MediaNavigationUtil.setContentBase(station)
        AnalyticsManager.setContentBase(station)
        AnalyticsManager.startSession(MixPanelEvent.StationSessionStart)
        ShareUtil.setAudioContentSlug(station.slug)
        AdsManager.setAdvertisementSettings(station.advertisementSettings)

        service.mediaMetadata = Bundle().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.id)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, radioTitle)
            // The station's English title fills the artist slot, under the show's title.
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, station.title.en)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, scheduleTime)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, station.images.thumbnail.portrait)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, logo)
            putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
            putString(MediaMetadataCompat.METADATA_KEY_GENRE, STATION)
        }

        service.initializeAdwizzSDK(streamSettings)
        // streamUrlhls must be set here, since !! throws on null. The metadata passed is the
        // bundle just built.
        service.fetchStreamUrl(streamSettings.streamUrlhls!!, service.mediaMetadata, mediaResumed)
    }
}
