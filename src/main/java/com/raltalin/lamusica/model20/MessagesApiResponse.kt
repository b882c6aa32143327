/*
 * Wraps a success flag, a list of MessageItem entries and the Pagination for that list.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class MessagesApiResponse(
    val success: Boolean,
    val items: ArrayList<MessageItem>,
    val pagination: Pagination
)
