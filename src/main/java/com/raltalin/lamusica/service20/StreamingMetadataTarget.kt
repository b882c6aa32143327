package com.raltalin.lamusica.service20

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Shows the metadata the playing stream sent: the station's portrait image, once loaded, as album
 * art beside the station's logo ([logo]), then the session takes up the service's metadata again.
 * A portrait that fails to load leaves the logo alone.
 */
class StreamingMetadataTarget(
    private val service: LaMusicaService,
    private val logo: Bitmap
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        show(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // The logo stands in as album art, so a failed portrait leaves the logo in both art keys.
        show(logo)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    private fun show(artwork: Bitmap) {
        service.mediaMetadata.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
        service.mediaMetadata.putParcelable(MediaMetadataCompat.METADATA_KEY_ART, logo)
        // The bundle is changed in place. Invalidating makes the session show it again.
        service.mediaSessionConnector.invalidateMediaSessionMetadata()
    }
}
