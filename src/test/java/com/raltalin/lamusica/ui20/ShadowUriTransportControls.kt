package com.raltalin.lamusica.ui20

import android.media.session.MediaController
import android.net.Uri
import android.os.Bundle
import com.raltalin.lamusica.service20.ShadowDispatchingMediaSession
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Carries a controller's play-from-uri to the service's session, as the system does (with
 * ShadowDispatchingMediaSession and ShadowListeningMediaController): RecoveryActivity plays its
 * stations by their stream's uri.
 */
@Implements(MediaController.TransportControls::class)
class ShadowUriTransportControls {
    @Implementation
    protected fun playFromUri(uri: Uri, extras: Bundle?) =
        ShadowDispatchingMediaSession.dispatch { onPlayFromUri(uri, extras) }
}
