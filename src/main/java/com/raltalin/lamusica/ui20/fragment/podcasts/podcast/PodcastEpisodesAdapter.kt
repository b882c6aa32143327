package com.raltalin.lamusica.ui20.fragment.podcasts.podcast

/**
 * View type ids tell the single header row apart from the episode rows.
 */
private const val TYPE_HEADER = 1
private const val TYPE_LIST = 2
