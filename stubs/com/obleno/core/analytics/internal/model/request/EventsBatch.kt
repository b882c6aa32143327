// Stand-in for the ad SDK's batch of analytics events (the SDK's core is not served): the
// properties that its generated EventsBatchJsonAdapter reads and passes to the constructor.
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventsBatch(
    val endpoint: Endpoint,
    val events: Map<String, Event>,
)
