/*
 * Log tag and base link shared by the chart track list adapter.
 */
@file:JvmName("TracksListAdapterKt")

package com.raltalin.lamusica.ui20.dialog.charts

const val TAG = "TrackListAdapter"

const val WEB_LINK = "https://www.music-site.example/"
