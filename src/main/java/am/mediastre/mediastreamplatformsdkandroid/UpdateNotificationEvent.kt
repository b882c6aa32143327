/*
 * Wraps a MediastreamMiniPlayerConfig as the single field of an event value.
 */
package am.mediastre.mediastreamplatformsdkandroid

data class UpdateNotificationEvent(
    val config: MediastreamMiniPlayerConfig,
)
