/*
 * Turns an incoming link into a saved deep link that the app can open later. Each register method
 * reads the link into a Bundle, keyed by the com.raltalin.lamusica.MEDIA_* names, holding a media
 * id, a media type, and an optional parent id and start position. It then copies those values into
 * an Extras, wraps it in a DeepLink and writes it as JSON to PersistentStorage under "deep_link".
 * registerAppLink picks the type from the first query parameter name, while registerWebLink picks
 * it from the number and content of the path segments. getDeepLink, existDeepLink and
 * clearDeepLink read, test and remove that same key.
 */
package com.raltalin.lamusica.util20.deeplinking

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.gson.Gson
import com.raltalin.lamusica.util20.PersistentStorage

object DeepLinkingUtil {

    /**
     * Create and save a deep link object from an app link so the app can open it later.
     */
    fun registerAppLink(
        context: Context,
        link: String
    ) {
        var link20 = link
        if (link20.contains("&t=")) {
            link20 = link20.substring(0, link20.lastIndexOf("&t="))
        }
        val mediaInfoJson = link20.substring(link20.lastIndexOf("?") + 1)
        val deepLinkList = mediaInfoJson.split("&")
        // The first query parameter name decides the branch below, "podcast" in the example above.
        val param = link20.substring(link20.lastIndexOf("?") + 1).split("=")[0]
        // This is everything after the first '=' in the whole link, so the example gives
        // "5&episode=7". The podcast branch replaces it when there is more than one parameter.
        var value = link20.substring(link20.indexOf("=") + 1)

        // The Bundle acts as a scratch map whose values are read back below with defaults.
        // MEDIA_RESUMED is set to false here, so Extras gets false instead of its default of true.
        var bundle = Bundle()
        bundle.putString("com.raltalin.lamusica.MEDIA_ID", value)
        bundle.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)

        // These literals equal the DL_ constants in DeepLinkingUtilKt.
        when (param) {
            "moodActivityStation" -> {
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "playlist")
            }
            "genreStation" -> {
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "playlist")
            }
            "simulcastStation" -> {
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "station")
            }
            "videoIdKey", "videoId" -> {
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "video")
            }
            "livestream" -> {
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "livestream")
            }
            "dj", "djPlaylist", "podcasts", "podcast" -> {
                // Example: "podcast=5&episode=7&s=90" gives parent "5", id "7" and start 90. Each
                // part must contain '=', or the [1] index throws.
                if (deepLinkList.size > 1) {
                    val podcastId = deepLinkList[0].split("=")[1]
                    value = deepLinkList[1].split("=")[1]
                    if (deepLinkList.size == 3) {
                        val startTime = deepLinkList[2].split("=")[1]
                        // A start value that is not a number falls back to 0.
                        bundle.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", startTime.toLongOrNull() ?: 0L)
                    }
                    bundle.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastId)
                    bundle.putString("com.raltalin.lamusica.MEDIA_ID", value)
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                } else {
                    // A single parameter such as "podcast=5" saves the show itself, with id "5".
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast")
                }
            }

            else -> {
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "web-link")
                // Uses the original link, including any "&t=" part, as the id.
                value = link
            }
        }

        Log.d("DeepLinkUtil", "contentType: $param")
        Log.d("DeepLinkUtil", "contentId: $value")

        val mediaId = bundle.getString("com.raltalin.lamusica.MEDIA_ID", "")
        val mediaType = bundle.getString("com.raltalin.lamusica.MEDIA_TYPE", "")
        val mediaParentId = bundle.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
        val mediaResumed = bundle.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED", true)
        // MEDIA_NEW_SESSION is never put, so this is always true. A missing parent id reads as ""
        // and a missing start reads as 0.
        val mediaNewSession = bundle.getBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true)
        val mediaStartPosition = bundle.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0)

        val extras = Extras(
            media_id = mediaId,
            media_type = mediaType,
            media_parent_id = mediaParentId,
            media_resumed = mediaResumed,
            media_new_session = mediaNewSession,
            media_start_position = mediaStartPosition
        )

        val deepLink = DeepLink(value, extras, expandPlayer = true)

        saveDeepLink(context, deepLink)
    }

    /**
     * Create and save a deep link object from a web link so the app can open it later.
     */
    fun registerWebLink(context: Context, link: String) {
        // An empty link saves nothing, and any link saved before stays as it was.
        if (link.isNotEmpty()) {

            var contentType = ""
            var contentId = ""

            var bundle = Bundle()

            bundle.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)

            // a link like scheme://host/type/id/ splits into five segments
            val segments = link.split("/")
            Log.d("DeepLinkUtil", "Segments size: ${segments.size}")

            // Any other segment count leaves contentType as "", which falls through to "web-link"
            // below.
            when (segments.size) {
                5 -> {
                    // scheme://host/type/id/
                    contentType = segments[3]
                    contentId = segments[4]
                    bundle.putString("com.raltalin.lamusica.MEDIA_ID", contentId)
                }

                7 -> {
                    // scheme://host/section/parent/.../episode[?t=start]
                    contentType =
                        if (segments[3] == "shows") WL_SHOW_EPISODE else WL_PODCAST_EPISODE
                    val podcastId = segments[4]
                    // "7?t=90" splits into id "7" and the start "90". A start that is not a number
                    // becomes 0.
                    val podcastIds = segments[6].split("?")
                    if (podcastIds.size > 1) {
                        contentId = podcastIds[0]
                        val startTimeSt = podcastIds[1].split("=")[1]
                        bundle.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", startTimeSt.toLongOrNull() ?: 0L)
                        Log.d("DeepLinkUtil", "startTimeSt: $startTimeSt")
                    } else {
                        contentId = segments[6]
                    }
                    bundle.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastId)
                    bundle.putString("com.raltalin.lamusica.MEDIA_ID", contentId)
                }
            }

            // Both the singular and plural path names map to the same media type.
            when (contentType) {
                WL_PLAYLIST, WL_PLAYLISTS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "playlist")
                }
                WL_STATION, WL_STATIONS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "station")
                }
                WL_VIDEO, WL_VIDEOS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "video")
                }
                WL_PODCAST, WL_PODCASTS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast")
                }
                WL_PODCAST_EPISODE -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                }
                WL_MOMENT, WL_MOMENTS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "moment")
                }
                WL_LIVESTREAM, WL_LIVESTREAMS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "livestream")
                }
                WL_SHOW, WL_SHOWS -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "show")
                }
                WL_SHOW_EPISODE -> {
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "show-episode")
                }
                else -> {
                    // This branch also catches links whose segment count matched neither case. The
                    // whole link is saved as the id.
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", "web-link")
                    contentId = link
                }
            }
            Log.d("DeepLinkUtil", "contentType: $contentType")
            Log.d("DeepLinkUtil", "contentId: $contentId")

            // Reads back with the same defaults as registerAppLink, so a 5-segment link gets
            // parent "" and start 0.
            val mediaId = bundle.getString("com.raltalin.lamusica.MEDIA_ID", "")
            val mediaType = bundle.getString("com.raltalin.lamusica.MEDIA_TYPE", "")
            val mediaParentId = bundle.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
            val mediaResumed = bundle.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED", true)
            val mediaNewSession = bundle.getBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true)
            val mediaStartPosition = bundle.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0)

            val extras = Extras(
                media_id = mediaId,
                media_type = mediaType,
                media_parent_id = mediaParentId,
                media_resumed = mediaResumed,
                media_new_session = mediaNewSession,
                media_start_position = mediaStartPosition
            )

            val deepLink = DeepLink(contentId, extras, expandPlayer = true)
            saveDeepLink(context, deepLink)
        }
    }

    /**
     * Stores the deep link as JSON in persistent storage.
     */
    private fun saveDeepLink(context: Context, deepLink: DeepLink) {
        // The "deep_link" key here is the one getDeepLink and clearDeepLink use.
        PersistentStorage.getInstance(context)
            .setStringPreference("deep_link", Gson().toJson(deepLink))
    }

    fun existDeepLink(context: Context): Boolean {
        // True whenever the stored JSON is non-empty and parses to a DeepLink.
        return getDeepLink(context) != null
    }

    fun clearDeepLink(context: Context) {
        PersistentStorage.getInstance(context).removeKey("deep_link")
    }

    fun getDeepLink(context: Context): DeepLink? {
        val data = PersistentStorage.getInstance(context).getStringPreference(
            "deep_link",
            ""
        )
        // Both a missing key and an empty string return null.
        if (!data.isNullOrEmpty() && data.isNotEmpty()) {
            return Gson().fromJson(data, DeepLink::class.java)
        }
        return null
    }
}
