/*
 * Switches to the main dispatcher and replaces the view model's station contest list with a
 * one-entry list holding the given contest.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import com.raltalin.lamusica.model20.ChatContest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun connectChatAsGuestMessage(
    fragment: StationChatPlayerFragment,
    chatContest: ChatContest
) {
    withContext(Dispatchers.Main) {
        fragment.radiosViewModel.stationContest.value = arrayListOf(chatContest)
    }
}
