/*
 * Holds a required enabled flag and an account_code that may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Youbora(
    val account_code: String?,
    val enabled: Boolean
)
