package com.raltalin.lamusica.service20

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The artwork of a companion ad: once loaded it joins the service's metadata, which the session
 * then shows again. Playback does not wait for it.
 */
class ArtworkTarget(private val service: LaMusicaService) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Both art keys get the same bitmap, so the ad's artwork shows whichever of the two a
        // controller reads.
        service.mediaMetadata.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
        service.mediaMetadata.putParcelable(MediaMetadataCompat.METADATA_KEY_ART, resource)
        // The bundle is changed in place, so the session only shows the new artwork once the
        // metadata is invalidated.
        service.mediaSessionConnector.invalidateMediaSessionMetadata()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
