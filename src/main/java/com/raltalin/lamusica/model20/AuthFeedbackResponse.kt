/*
 * Reply model that carries nothing but a success flag.
 */
package com.raltalin.lamusica.model20

data class AuthFeedbackResponse(
    val success: Boolean
)
