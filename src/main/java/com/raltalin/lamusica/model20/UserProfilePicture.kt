/*
 * Wraps one OkHttp multipart part carrying an image for multipart request bodies.
 */
package com.raltalin.lamusica.model20

import okhttp3.MultipartBody

data class UserProfilePicture(

    val image: MultipartBody.Part,
)
