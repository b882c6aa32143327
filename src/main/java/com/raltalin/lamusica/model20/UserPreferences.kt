/*
 * Holds two string lists, one for liked tracks and one for disliked tracks, each starting empty.
 */
package com.raltalin.lamusica.model20

data class UserPreferences(
    val tracksLiked: ArrayList<String> = arrayListOf(),
    val tracksDisliked: ArrayList<String> = arrayListOf()
)
