/*
 * Links a playlist id to action data, and both default to empty values.
 */
package com.raltalin.lamusica.model20

data class ListenerAction(
    val playlistId: String = "",
    val actionData: ActionData = ActionData()
)
