/*
 * Holds an on/off flag with a list of entries typed Any, so the elements may be of any type.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class IpWhitelist(
    val enabled: Boolean,
    val list: List<Any>
)
