/*
 * Immutable value holder for six non-null strings, one per named source field.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Src(
    val hds: String,
    val hls: String,
    val hlsv: String,
    val rtmp: String,
    val rtmpt: String,
    val rtsp: String
)
