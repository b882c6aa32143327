/*
 * Stream session data: manifest and playlist URLs, metadata, verification and update URLs, a
 * stream id and a polling frequency.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * Every property is nullable, so callers must check each one for null before use.
 */
data class DaiConfigModel(
    val hls_master_playlist: String?,
    val media_verification_url: String?,
    val metadata_url: String?,
    val polling_frequency: Int?,
    val session_update_url: String?,
    val stream_id: String?,
    val stream_manifest: String?,
)
