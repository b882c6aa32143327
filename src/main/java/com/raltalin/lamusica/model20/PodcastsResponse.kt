/*
 * Sealed result holding either the error or the success payload, so a when over it can be
 * exhaustive.
 */
package com.raltalin.lamusica.model20

sealed class PodcastsResponse {
    data class Error(val error: PodcastsErrorResponse): PodcastsResponse()
    data class Success(val data: PodcastSuccessResponse): PodcastsResponse()
}
