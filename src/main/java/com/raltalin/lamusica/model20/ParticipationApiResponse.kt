/*
 * Carries only a success flag, with no payload.
 */
package com.raltalin.lamusica.model20

data class ParticipationApiResponse(
    val success: Boolean
)
