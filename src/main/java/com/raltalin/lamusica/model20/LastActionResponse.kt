/*
 * Pairs a success flag with the action data of a response.
 */
package com.raltalin.lamusica.model20

data class LastActionResponse(
    val success: Boolean,
    val data: ActionData
)
