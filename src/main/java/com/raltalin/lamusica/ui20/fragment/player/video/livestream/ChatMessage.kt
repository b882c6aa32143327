/*
 * One chat row; rows with isHistoryBanner set are drawn as a banner instead of text.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

data class ChatMessage(val text: String = "", val username: String = "", val userColor: String,
                       val id: String,  val myMessages: Boolean,val timestamp: Long, val isHistoryBanner : Boolean = false)
