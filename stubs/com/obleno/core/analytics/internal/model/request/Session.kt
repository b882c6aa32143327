// Stand-in for the ad SDK's analytics session (the SDK's core is not served): the properties that
// its generated SessionJsonAdapter reads and passes to the constructor; the optional ones default
// to null.
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Session(
    val id: String,
    val duration: Long? = null,
    val startTimestamp: String? = null,
    val stopTimestamp: String? = null,
)
