/*
 * Describes how a logo is shown: an enabled flag, an SVG flag, a position string and a URL.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Logo(
    val enabled: Boolean,
    val isSVG: Boolean,
    val position: String,
    val url: String
)
