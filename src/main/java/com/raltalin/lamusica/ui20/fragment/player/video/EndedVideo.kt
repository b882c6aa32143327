/*
 * Mutable holder for a video's ended flag, podcast flag, ids and time.
 */
package com.raltalin.lamusica.ui20.fragment.player.video

data class EndedVideo(var ended: Boolean, var isPodcast: Boolean, var contentId: String?, var episodeId: String?, var currentTime: Long?)
