/*
 * Couples a position string with the show_watermark flag, both non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Watermark(
    val position: String,
    val show_watermark: Boolean
)
