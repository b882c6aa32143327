/*
 * Wraps a single nullable title, so readers must handle a null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Title(
    val title: String?
)
