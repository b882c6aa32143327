/*
 * Holds the strings that DeepLinkingUtil matches links against. WL_ values are the type segment of
 * a web link, except the two episode values, which registerWebLink assigns itself from the
 * section. WL_WEB_LINK equals the fallback media type. DL_ values equal the first query parameter
 * names that registerAppLink compares as literals.
 */
package com.raltalin.lamusica.util20.deeplinking

private const val TAG = "DeepLinkUtil"

//Web Links
const val WL_PLAYLIST = "playlist"
const val WL_PLAYLISTS = "playlists"
const val WL_VIDEO = "video"
const val WL_VIDEOS = "videos"
const val WL_LIVESTREAM = "livestream"
const val WL_LIVESTREAMS = "livestreams"
const val WL_PODCAST = "podcast"
const val WL_PODCASTS = "podcasts"
const val WL_PODCAST_EPISODE = "podcast-episode"
const val WL_MOMENT = "moment"
const val WL_MOMENTS = "moments"
const val WL_SHOW = "show"
const val WL_SHOWS = "shows"
const val WL_SHOW_EPISODE = "show-episode"
const val WL_STATION = "station"
const val WL_STATIONS = "stations"
const val WL_WEB_LINK = "web-link"

// Deep Links
const val DL_MOOD_ACTIVITY = "moodActivityStation"
const val DL_GENRE = "genreStation"
const val DL_STATION = "simulcastStation"
const val DL_VIDEO_ID_KEY = "videoIdKey"
const val DL_VIDEO_ID = "videoId"
const val DL_LIVESTREAM = "livestream"
const val DL_PODCAST = "podcast"
const val DL_PODCASTS = "podcasts"
const val DL_DJ_PLAYLIST = "djPlaylist"
const val DL_DJ = "dj"
