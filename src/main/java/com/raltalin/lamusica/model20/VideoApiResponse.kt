package com.raltalin.lamusica.model20

import java.util.ArrayList

/**
 * API Layers Video
 * Response Base
 */
data class VideoApiResponse(
    val success: Boolean,
    val items: ArrayList<VideoContent>,
    val pagination: Pagination
)
