/*
 * Pairs an episode's id, title and type with an Android Chronometer widget.
 */
package com.raltalin.lamusica.model20

import android.widget.Chronometer

data class PodcastEpisodeSession (
	val id: String,
	val title: String,
	val type: String,
	val sessionTimer: Chronometer
)
