/*
 * Holds the reply to a profile picture upload: success flag, message and picture data.
 */
package com.raltalin.lamusica.model20

data class
UploadProfilePictureResponse (
    val success: Boolean,
    val message: String,
    val data: ProfilePicture
)
