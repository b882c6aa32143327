/*
 * Holds an enabled flag and base_measurement_url typed Any, so Gson accepts any JSON value there.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Comscore(
    val base_measurement_url: Any,
    val enabled: Boolean
)
