/*
 * Carries only a success flag, which has no default and must be supplied.
 */
package com.raltalin.lamusica.model20

data class VoteApiResponse(
    val success: Boolean
)
