/*
 * Stores one colour as hex and rgba strings plus a numeric opacity.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class BackgroundColor(
    val hex: String,
    val opacity: Double,
    val rgba: String
)
