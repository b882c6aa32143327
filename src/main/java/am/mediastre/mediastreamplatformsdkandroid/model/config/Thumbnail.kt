/*
 * Holds two independent boolean flags, enabled and isSVG, as one value.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Thumbnail(
    val enabled: Boolean,
    val isSVG: Boolean
)
