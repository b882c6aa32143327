/*
 * Keys for per-user analytics properties covering subscriptions, favorites and the user name.
 */
package com.raltalin.lamusica.analytics20

enum class MixPanelUserProperties {
    podcastSubscriptions,
    livestreamSubscriptions,
    playlistSubscriptions,
    stationFavorites,
    playlistFavorties,
    podcastFavorites,
    livestreamFavorites,
    userName,
}
