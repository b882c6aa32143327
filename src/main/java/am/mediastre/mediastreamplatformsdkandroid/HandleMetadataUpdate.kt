/*
 * Turns a successful current-song response into a JSONObject of artist, song and poster, and
 * passes it to each registered callback. This happens only when song_code differs from
 * player.lastFetchedSongCode, which is updated first. The poster is image_src appended to the
 * environment's crop URL, or the configured notification image when image_src is absent. A failed
 * or bodiless result does nothing.
 */
package am.mediastre.mediastreamplatformsdkandroid

import java.net.MalformedURLException
import java.net.URL

import okhttp3.ResponseBody

import org.json.JSONObject

fun handleMetadataUpdate(result: Triple<Boolean, ResponseBody?, String>, player : MediastreamPlayer){
    if (result.first && result.second != null) {
        // A body that is not a JSON object makes this constructor throw JSONException out of the
        // function.
        val jsonResponse = JSONObject(result.second!!.string())

        val songCode = jsonResponse.optString("song_code", "")
        val metadata = JSONObject()

        metadata.put("artist", jsonResponse.optString("artist_code", ""))
        metadata.put("song", jsonResponse.optString("song_code", player.mediaTitle))

        // A missing song_code compares as an empty string, so repeated responses without it are
        // skipped too.
        if (songCode != player.lastFetchedSongCode) {
            player.lastFetchedSongCode = songCode
            if (jsonResponse.has("image_src")) {
                val nowPlayingCropUrl = if (player.msConfig?.environment == MediastreamPlayerConfig.Environment.DEV)
                    MediastreamPlayer.NowPlayingCropUrl.DEV.toString()
                else
                    MediastreamPlayer.NowPlayingCropUrl.PRODUCTION.toString()
                try {
                    metadata.put("poster", URL("$nowPlayingCropUrl/${jsonResponse.getString("image_src")}"))
                } catch (e: MalformedURLException) {
                    // A malformed URL leaves poster unset, but the callbacks still fire.
                    e.printStackTrace()
                }
            } else {
                metadata.put("poster", player.msConfig?.notificationImageUrl)
            }
            // Call callback to notify app
            for(cb in player.msCallbacks) {
                cb?.onLiveAudioCurrentSongChanged(metadata)
            }
        }
    }
}
