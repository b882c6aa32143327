/*
 * Ga settings made of an enabled flag and a tracking id.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * tracking_id must be non-null even when enabled is false.
 */
data class Ga(
        val enabled: Boolean,
        val tracking_id: String
)
