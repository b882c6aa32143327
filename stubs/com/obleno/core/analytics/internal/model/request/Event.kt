// Stand-in for the ad SDK's analytics event (the SDK's core is not served): the properties that
// its generated EventJsonAdapter reads and passes to the constructor; the optional ones default
// to null.
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Event(
    val eventType: String,
    val attributes: Map<String, Any>? = null,
    val metrics: Map<String, Any>? = null,
    val timestamp: String,
    val clientSdkVersion: String? = null,
    val appPackageName: String? = null,
    val appTitle: String? = null,
    val appVersionCode: String? = null,
    val sdkName: String? = null,
    val session: Session? = null,
)
