/*
 * Holds a single integer setting, desktop, for the autostart section.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class AutoStart(
    val desktop: Int
)
