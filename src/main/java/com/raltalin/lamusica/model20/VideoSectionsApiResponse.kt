/*
 * Wraps a success flag, VideoSections items and Pagination; none has a default, so all three must
 * be supplied.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class VideoSectionsApiResponse(
    val success: Boolean,
    val items: ArrayList<VideoSections>,
    val pagination: Pagination
)
