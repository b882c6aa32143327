/*
 * Fetches the DAI configuration and returns a Triple of success flag, parsed DaiConfigModel and
 * message. On failure the message is the server's error text when it is non-empty and a generic
 * one otherwise, and a thrown exception gives the generic message too.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.DaiConfigModel

suspend fun fetchDaiConfig(url : String) : Triple<Boolean, DaiConfigModel?, String> {

    try {
        val result =
            ApiService(MediastreamPlayerConfig().environment.url).getDaiConfig(url = url)
        // Only isSuccessful is checked here, so the flag can be true while the model is null.
        return if (result.isSuccessful) {
            Triple(true, result.body(), "success")
        } else if (result.errorBody() != null) {
            val errorBodyString = result.errorBody()?.string()
            if (errorBodyString.isNullOrEmpty()) {
                Triple(false, null, "There was an error processing your request")
            } else {
                Triple(false, null, errorBodyString)
            }
        } else {
            Triple(false, null, "There was an error processing your request")
        }
    } catch (ex: Exception) {
        return  Triple(false, null, "There was an error processing your request")
    }
}
