// Stand-in for the video SDK's dynamic ad insertion config (the SDK is not served): the stream
// and asset that MediastreamDAIController polls the ad metadata of.
package am.mediastre.mediastreamplatformsdkandroid

class MediastreamDAIConfig {
    var id: String? = null
    var assetKey: String? = null
    var stream_id: String? = null
    var stream_manifest: String? = null
    var polling_frequency: Int = 10
    var environment: Environment = Environment.PRODUCTION

    enum class Environment { DEV, PRODUCTION }
}
