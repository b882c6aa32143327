/*
 * Carries a list of Video items with its Pagination info, and keeps status as a plain String.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.video.Video

data class VideoApiResponse(
    val status: String,
    val data: ArrayList<Video>,
    val pagination: Pagination
)
