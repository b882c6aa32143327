// Stand-in for the video SDK's mini player configuration (the SDK is not served): the app only
// receives it in MediastreamPlayerCallback.onConfigChange, which the stand-in player never calls.
package am.mediastre.mediastreamplatformsdkandroid

class MediastreamMiniPlayerConfig
