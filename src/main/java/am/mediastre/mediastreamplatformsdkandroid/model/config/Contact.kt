/*
 * Contact configuration with title, subtitle and description texts, success texts, an email and
 * links.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * Every property is non-null; fields holds elements of any type, so callers must check each
 * element's type.
 */
data class Contact(
        val description: String,
        val email: String,
        val fields: List<Any>,
        val links: Links,
        val subtitle: String,
        val successDescription: String,
        val successTitle: String,
        val title: String
)
