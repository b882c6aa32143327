/*
 * Asks the auth repository whether the user already took part in a contest play, then opens either
 * the already-participated dialog or the contest form.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.util.Log

import com.raltalin.lamusica.network20.v2.repository.AuthRepository

suspend fun StationChatPlayerFragment.requestParticipation(
    idToken: String,
    contestId: String,
    playsId: Int
) {
    val authRepository = AuthRepository()
    val response = authRepository.hasParticipated(idToken, contestId, playsId.toString())

    // A null response shows neither dialog; a returned playsId matching the requested one, e.g. 5
    // and 5, counts as participation.
    if (response != null) {
        if (response.data.playsId == playsId) {
            Log.d("StationChatPlayer", "Has already participated in this contest")
            showHasAlreadyParticipatedDialog()
        } else {
            Log.d("StationChatPlayer", "Hasn't participated in this contest")
            showContestForm()
        }
    }
}
