/*
 * Pairs a RecEngineStatus with a single LMUser payload, held in the data field.
 */
package com.raltalin.lamusica.network20.v1.model

data class UserApiResponse(
    val status: RecEngineStatus,
    val data: LMUser
)
