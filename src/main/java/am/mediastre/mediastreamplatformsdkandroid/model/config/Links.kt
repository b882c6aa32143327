/*
 * Groups four address strings, one each for facebook, instagram, twitter and youtube, and none of
 * them may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Links(
    val facebook: String,
    val instagram: String,
    val twitter: String,
    val youtube: String
)
