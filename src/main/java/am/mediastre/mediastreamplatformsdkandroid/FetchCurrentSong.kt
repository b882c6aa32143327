/*
 * Requests the current song and folds the response into a Triple of success flag, raw body and
 * message, with the body set only on success. A failure carries the server's error text when it is
 * non-empty and a generic message otherwise; a thrown exception also gives the generic message.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService

import okhttp3.ResponseBody

suspend fun fetchCurrentSong(url: String): Triple<Boolean, ResponseBody?, String> {
    try {
        // The base URL comes from a freshly built default config, not from any player's config.
        val result = ApiService(MediastreamPlayerConfig().environment.url).retrieveCurrentSong(url = url)
        return if (result.isSuccessful && result.body() != null) {
            Triple(true, result.body(), "success")
        } else if (result.errorBody() != null) {
            val errorBodyString = result?.errorBody()?.string()
            if (errorBodyString.isNullOrEmpty())
                Triple(false, null, "There was an error processing your request")
            else
                Triple(false, null, errorBodyString)
        } else {
            Triple(false, null, "There was an error processing your request")
        }
    } catch (ex: Exception) {
        return Triple(false, null, "There was an error processing your request")
    }
}
