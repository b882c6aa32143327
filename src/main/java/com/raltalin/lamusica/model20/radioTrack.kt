/*
 * Records an id, action string and integer date, each defaulting to empty or zero.
 */
package com.raltalin.lamusica.model20

data class radioTrack(
    val id: String = "",
    val action: String = "",
    val date: Int = 0
)
