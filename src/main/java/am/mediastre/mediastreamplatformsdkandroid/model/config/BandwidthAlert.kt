/*
 * Pairs an integer limit with a show flag for a bandwidth alert.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class BandwidthAlert(val limit: Int, val show: Boolean)
