package am.mediastre.mediastreamplatformsdkandroid

/**
 * Fetches the current-song JSON for the configured id and forwards it to the player; exceptions
 * are only printed.
 */
suspend fun updateMetadataFromApi(player: MediastreamPlayer) {
    try {
        // Determine the static URL based on the environment
        val staticUrl = if (player.msConfig?.environment == MediastreamPlayerConfig.Environment.DEV) {
            MediastreamPlayer.StaticUrl.DEV.toString()
        } else {
            MediastreamPlayer.StaticUrl.PRODUCTION.toString()
        }

        // Construct the full URL
        val fullUrl = "$staticUrl/events/currentSong/${player.msConfig?.id}.json"

        // Fetch the current song using the API service
        val result = player.retrieveCurrentSongAPI(fullUrl)

        // Handle the metadata update
        player.handleMetadataUpdate(result)

    } catch (e: Exception) {
        // Print the stack trace if an exception occurs
        e.printStackTrace()
    }
}
