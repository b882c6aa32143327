/*
 * Holds only the success flag returned when an action is registered.
 */
package com.raltalin.lamusica.model20

data class RegisterActionResponse(
    val success: Boolean
)
