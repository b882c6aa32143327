package com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode

/**
 * These are argument keys, and the reader must use the same strings.
 */
const val PODCAST_PARENT_TITLE = "podcast_parent_name"
const val PODCAST_PARENT_ID = "podcast_parent_id"
const val EPISODE_INDEX = "episode_index"
const val EPISODE_FAVORITED = "podcast_favorited"

/**
 * These are like states; 100, 101 and 102 must stay distinct.
 */
const val EPISODE_DISLIKE = 100
const val EPISODE_LIKE = 101
const val EPISODE_NONE = 102
