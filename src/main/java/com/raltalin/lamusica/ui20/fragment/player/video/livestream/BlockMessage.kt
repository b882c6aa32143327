/*
 * Immutable value pairing a type string with a room string.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

data class BlockMessage(
    val type: String,
    val room: String
)
