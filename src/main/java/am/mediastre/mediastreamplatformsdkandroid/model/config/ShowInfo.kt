/*
 * Holds three nullable Title references for the episode, season and show, and any of them may be
 * absent.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class ShowInfo(
    val episodeId: Title?,
    val seasonId: Title?,
    val showId: Title?
)
