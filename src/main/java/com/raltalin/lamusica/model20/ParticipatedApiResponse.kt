/*
 * Pairs a success flag with one Participated record.
 */
package com.raltalin.lamusica.model20

data class ParticipatedApiResponse(
    val success: Boolean,
    val data: Participated
)
