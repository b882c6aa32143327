/*
 * Wraps an authentication reply: a success flag plus the returned UserProfile.
 */
package com.raltalin.lamusica.model20

data class AuthApiResponse(
    val success: Boolean,
    val data: UserProfile
)
