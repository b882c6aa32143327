// Stand-in for the ad SDK's ad request (the SDK is not served): only the protocol the app names.
package com.obleno.core.adFetcher

class OblenoAdRequest {
    enum class HttpProtocol {
        HTTP
    }
}
