/*
 * Labels for share actions, one per kind of shared content.
 */
package com.raltalin.lamusica.analytics20

enum class ShareType{
    stationShare,
    playlistShare,
    episodeShare,
    videoShare,
    livestreamShare,
    podcastShare,
    momentShare,
}
