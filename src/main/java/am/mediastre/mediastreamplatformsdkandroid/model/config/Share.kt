/*
 * Holds a single network list typed Any, so the list's elements are not constrained to one type.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Share(
    val network: List<Any>
)
