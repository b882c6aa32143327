/*
 * Splash settings made of two ids, a list of animation strings, a delay typed Any, an enabled flag
 * and an svg string.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Splash(
    val _id: String,
    val animation: List<String>,
    val delay: Any,
    val enabled: Boolean,
    val id: String,
    val svg: String
)
