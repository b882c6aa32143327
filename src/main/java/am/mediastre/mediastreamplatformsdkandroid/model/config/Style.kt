/*
 * Pairs an advanced flag with two non-null string lists, compared by value.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Style(
    val advanced: Boolean,
    val color: List<String>,
    val palette: List<String>
)
