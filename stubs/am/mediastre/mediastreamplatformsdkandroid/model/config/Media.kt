// Stand-in for a class of the video SDK's player config model (the SDK is not served): the
// config's Gson classes name it, and no file reads its fields.
package am.mediastre.mediastreamplatformsdkandroid.model.config

class Media
