/*
 * Wraps a success flag and the list of chart votes returned.
 */
package com.raltalin.lamusica.model20

data class ChartVotesApiResponse(
    val success: Boolean,
    val data: ArrayList<ChartVote>
)
