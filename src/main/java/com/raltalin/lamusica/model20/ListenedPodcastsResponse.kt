/*
 * Wraps a success flag and the list of listened podcasts.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class ListenedPodcastsResponse(val success: Boolean, val podcasts: ArrayList<ListenedPodcast>)
