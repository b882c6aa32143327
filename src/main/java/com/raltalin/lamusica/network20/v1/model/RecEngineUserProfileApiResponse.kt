/*
 * Wraps a RecEngineUserProfile payload with a RecEngineStatus in a status-plus-data response.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.model20.RecEngineUserProfile

data class RecEngineUserProfileApiResponse(
    val status: RecEngineStatus,
    val data: RecEngineUserProfile
)
