/*
 * Saves and loads one ActionData per playlist as a Gson JSON string in PersistentStorage.
 */
package com.raltalin.lamusica.util20

import com.google.gson.Gson
import com.raltalin.lamusica.model20.ActionData

object LastActionUtil {
    private const val PLAYLIST_ID_KEY = "playlist_id_"

    /**
     * Builds the storage key; for example, playlist id "42" gives "playlist_id_42".
     */
    private fun getLastActionForPlaylist(playlistId: String): String {
        return "$PLAYLIST_ID_KEY$playlistId"
    }

    fun getLastAction(storage: PersistentStorage, playlistId: String): ActionData {
        val actionDataPreference = storage.getStringPreference(getLastActionForPlaylist(playlistId), "")
        // A missing (null) or empty stored value, such as for a playlist never saved, yields a new
        // default ActionData.
        return if (actionDataPreference != null && actionDataPreference.isNotEmpty()) {
            Gson().fromJson(actionDataPreference, ActionData::class.java)
        } else {
            ActionData()
        }
    }

    fun saveLastAction(storage: PersistentStorage, playlistId: String, actionData: ActionData) {
        storage.setStringPreference(getLastActionForPlaylist(playlistId), Gson().toJson(actionData))
    }
}
