/*
 * An error payload with a status, data and message, each a nullable string.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * Equality compares all three values, nulls included.
 */
data class ErrorMain(
        val status: String?,
        val data: String?,
        val message: String?
)
