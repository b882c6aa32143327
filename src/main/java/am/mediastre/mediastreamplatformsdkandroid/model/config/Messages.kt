/*
 * Bundles one Live, one Media and one Playlist object, and all three are required and non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Messages(
    val live: Live,
    val media: Media,
    val playlist: Playlist
)
