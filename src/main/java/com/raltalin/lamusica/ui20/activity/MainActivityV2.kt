package com.raltalin.lamusica.ui20.activity

const val FAVORITE_STATION = "stations"
const val FAVORITE_VIDEO = "videos"
const val FAVORITE_LIVESTREAM = "livestreams"
const val FAVORITE_PLAYLIST = "playlists"
const val FAVORITE_PODCAST_EPISODE = "podcasts-episode"
const val FAVORITE_PODCAST = "podcasts"

/**
 * Log tag shared by auth-related logging, such as SetExternalUserIdHandler.
 */
const val USER_AUTH = "UserAuth"
