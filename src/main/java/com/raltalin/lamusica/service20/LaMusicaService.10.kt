package com.raltalin.lamusica.service20

const val LA_MUSICA_RECENT_ROOT = "__RECENT__"
/**
 * Root IDs for the browse tree; each must stay distinct, since a parent ID picks which children
 * are returned.
 */
const val LA_MUSICA_EMPTY_ROOT = "@empty@"
const val LA_MUSICA_BROWSABLE_ROOT = "/"

const val LA_MUSICA_PLAYLISTS_ROOT = "__PLAYLISTS__"
/**
 * Prefixes rather than full IDs: an item ID is formed by appending to these.
 */
const val LA_MUSICA_BROWSABLE_PLAYLISTS = "BROWSABLE__PLAYLISTS-"

const val LA_MUSICA_PODCASTS_ROOT = "__PODCASTS__"
const val LA_MUSICA_BROWSABLE_PODCASTS = "BROWSABLE__PODCASTS-"

const val LA_MUSICA_STATIONS_ROOT = "__STATIONS__"

const val RECORD_RADIO_STATION = "com.raltalin.lamusica.RECORD_RADIO_STATION"
const val REFRESH_RADIO_STATION = "com.raltalin.lamusica.REFRESH_RADIO_STATION"

const val TYPE_VIDEO = "video"
const val TYPE_TRACK = "track"
const val TYPE_EPISODE = "episode"

const val PODCAST = "podcast"
const val NETWORK_TRACK = "NetworkTrack"
const val STATION = "station"
const val PLAYLIST = "playlist"
const val PODCAST_EPISODE = "podcast-episode"
const val VIDEO = "video"

const val AD_STREAM_TAG = "AdStream"
private const val RADIO_RECORD = "RadioRecord"

const val SKIP_TRACK = "skip_track"
const val DISLIKE_TRACK = "dislike_track"
const val LIKE_TRACK = "like_track"
const val PLAY_TRACK = "play_track"

/**
 * Feedback values sent with the like and dislike actions.
 */
const val FEEDBACK_LIKE: String = "like"
const val FEEDBACK_DISLIKE: String = "dislike"

const val NETWORK_FAILURE = "com.raltalin.lamusica.media.session.NETWORK_FAILURE"

const val EXTRA_METADATA_ADVERTISEMENT = "android.media.metadata.ADVERTISEMENT"

const val TABS_OPT_IN_HINT = "android.media.browse.AUTO_TABS_OPT_IN_HINT"
/**
 * Media-browse extras keys; each style hint takes CONTENT_STYLE_LIST or CONTENT_STYLE_GRID as its
 * integer value.
 */
private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
/**
 * Values for the style hints: 1 shows children as a list, 2 as a grid.
 */
private const val CONTENT_STYLE_LIST = 1
private const val CONTENT_STYLE_GRID = 2
private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"
const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"
const val MEDIA_SEARCH = "SearchQuery"

private const val TAG = "LaMusicaService"
