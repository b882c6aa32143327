/*
 * Wraps one page of companion ads with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class VideoAdCompanionResponse(
    val success: Boolean,
    val items: ArrayList<VideoAdCompanion>,
    val pagination: Pagination
)
