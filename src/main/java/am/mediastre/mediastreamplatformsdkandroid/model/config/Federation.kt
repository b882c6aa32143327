/*
 * Federation settings whose id, top logo and translation are all untyped.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * Properties are typed Any, so readers must cast them, though none may be null.
 */
data class Federation(
        val id: Any,
        val topLogo: Any,
        val translation: Any
)
