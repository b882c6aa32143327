/*
 * Has the same shape as Moat: an account code typed Any and an enabled flag.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Mux(
    val account_code: Any,
    val enabled: Boolean
)
