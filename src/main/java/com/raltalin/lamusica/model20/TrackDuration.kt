/*
 * Holds a track length as whole seconds and as display text.
 */
package com.raltalin.lamusica.model20

data class
TrackDuration(
    val seconds: Int = 0,
    val formatted: String=""
)
