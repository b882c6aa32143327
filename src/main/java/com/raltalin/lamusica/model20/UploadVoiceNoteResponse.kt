/*
 * Holds the reply to a voice note upload as a success flag and message.
 */
package com.raltalin.lamusica.model20

data class
UploadVoiceNoteResponse(
    val success: Boolean,
    val message: String
)
