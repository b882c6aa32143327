/*
 * Carries two non-null string settings, map and skipAtMessage, for ads.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Ads(
    val map: String,
    val skipAtMessage: String
)
