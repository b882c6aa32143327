/*
 * Holds a profile picture URL string, which is empty by default.
 */
package com.raltalin.lamusica.model20

data class ProfilePicture(
    val url: String = ""
)
