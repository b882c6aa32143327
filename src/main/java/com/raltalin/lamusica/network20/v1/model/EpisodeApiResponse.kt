/*
 * Wraps a list of Episode items together with a RecEngineStatus and a Pagination value.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.podcast.Episode

import java.util.ArrayList

data class EpisodeApiResponse(
    val status: RecEngineStatus,
    val data: ArrayList<Episode>,
    val pagination: Pagination
)
