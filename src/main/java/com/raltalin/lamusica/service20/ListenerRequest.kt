package com.raltalin.lamusica.service20

import com.raltalin.lamusica.model20.ActionData
import com.raltalin.lamusica.model20.ListenerAction
import com.raltalin.lamusica.util20.DateFormat
import com.raltalin.lamusica.util20.LastActionUtil

/**
 * Records what the listener did with a track of a playlist ([resourceId]), which the service reads
 * back to resume the playlist at that track: for a signed-in listener through the auth API, else
 * in the local storage.
 */
suspend fun registerListenerRequest(
    trackId: String,
    feedbackValue: String,
    resourceId: String,
    service: LaMusicaService
) {
    val actionData = ActionData(trackId, feedbackValue, DateFormat.ISODateTZ)
    val idToken = service.idToken
    // A null token and an empty token both count as signed out. The action is then kept only on
    // this device, under the playlist's id.
    if (idToken.isNullOrEmpty()) {
        LastActionUtil.saveLastAction(service.storage, resourceId, actionData)
    } else {
        // When signed in, nothing is written locally.
        service.authRepository.registerAction(idToken, ListenerAction(resourceId, actionData))
    }
}
