/*
 * Holds a list of Track items together with a Boolean success flag.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.model20.Track

data class TrackListResponse (
    val success: Boolean,
    val items: ArrayList<Track>
)
