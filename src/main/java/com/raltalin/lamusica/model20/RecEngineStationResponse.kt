/*
 * Pairs a RecEngineStatus with one RecEngStation, and both fields are required.
 */
package com.raltalin.lamusica.model20

data class RecEngineStationResponse(
    val status: RecEngineStatus,
    val data: RecEngStation
)
