/*
 * Holds the media fields that a saved DeepLink carries, each with a default; only media_resumed
 * can be changed after construction.
 */
package com.raltalin.lamusica.util20.deeplinking

data class Extras (
    val media_id: String = "",
    val media_type: String = "",
    val media_parent_id: String = "",
    var media_resumed: Boolean = true,
    val media_new_session: Boolean = true,
    val media_start_position: Long = 0
)
