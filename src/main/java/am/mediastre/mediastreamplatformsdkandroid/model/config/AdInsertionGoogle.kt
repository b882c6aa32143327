/*
 * Holds nullable asset, source and video identifiers plus an enabled flag.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class AdInsertionGoogle(
    val asset_key: String?,
    val source_id: String?,
    val video_id: String?,
    val enabled: Boolean
)
