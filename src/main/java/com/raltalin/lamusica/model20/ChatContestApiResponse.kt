/*
 * Pairs a success flag with the list of chat contests returned.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class ChatContestApiResponse(
    val success: Boolean,
    val data: ArrayList<ChatContest>
)
