/*
 * Groups four required settings objects with a Youbora entry that may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Tracking(
    val comscore: Comscore,
    val ga: Ga,
    val moat: Moat,
    val mux: Mux,
    val youbora: Youbora?
)
