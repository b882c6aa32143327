/*
 * Pairs a RecEngineStatus object, not a string, with one RecEngStation, without pagination.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.playlist.RecEngStation

data class RecEngineStationResponse(
    val status: RecEngineStatus,
    val data: RecEngStation
)
