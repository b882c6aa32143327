/*
 * Cxense settings: an enabled flag, a site id, a persisted query and a customs string.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * All four properties are required and non-null.
 */
data class Cxense(
        val customs: String,
        val enabled: Boolean,
        val persistedQuery: String,
        val siteId: String
)
