/*
 * Response wrapper pairing a success flag with a list of AuthFeedback entries.
 */
package com.raltalin.lamusica.model20

data class UserFeedbackResponse(
    val success: Boolean,
    val data: ArrayList<AuthFeedback>
)
