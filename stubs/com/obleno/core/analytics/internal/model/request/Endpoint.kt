// Stand-in for the ad SDK's analytics endpoint (the SDK's core is not served): EventsBatch names
// it, and no file reads its fields.
package com.obleno.core.analytics.internal.model.request

class Endpoint
