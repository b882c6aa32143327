/*
 * Holds two boolean flags, enabled and isSVG, for the background section.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Background(
    val enabled: Boolean,
    val isSVG: Boolean
)
