/*
 * Models a player configuration read from JSON with Gson, each property bound by @SerializedName
 * to its key and nested objects mapped to their own classes. SrcDeserializer drives the custom
 * parse: a plain Gson first fills the annotated properties by reflection, then the deserializer
 * builds srcList by hand from the "src" object, which no property binds. srcList is the only var,
 * so it can be replaced after that reflective pass.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.HashMap

/**
 * Every parameter has a default, so Kotlin also emits a no-arg constructor; Gson builds through
 * it, and keys missing from the JSON keep these defaults, e.g. no pip key leaves pip false.
 */
class ConfigMain constructor(
    @SerializedName("MDSTRMPID")
    val MDSTRMPID: String? = null,
    @SerializedName("MDSTRMSID")
    val MDSTRMSID: String? = null,
    @SerializedName("MDSTRMUID")
    val MDSTRMUID: String? = null,
    @SerializedName("account")
    val account: String? = null,
    @SerializedName("ad_insertion_google")
    val ad_insertion_google: AdInsertionGoogle? = null,
    @SerializedName("ads")
    val ads: Ads? = null,
    @SerializedName("closed_access")
    val closed_access: Boolean = false,
    @SerializedName("hasAW")
    val hasAW: Boolean = false,
    @SerializedName("isAudio")
    val isAudio: Boolean = false,
    @SerializedName("pip")
    val pip: Boolean = false,
    @SerializedName("player")
    val player: Player? = null,
    @SerializedName("preview_thumbnail")
    val preview_thumbnail: String = "",
    @SerializedName("show_status")
    val show_status: Boolean = false,
    @SerializedName("show_timeline_time")
    val show_timeline_time: Boolean = false,
    @SerializedName("show_title")
    val show_title: Boolean = false,
    @SerializedName("speed_in_control_bar")
    val speed_in_control_bar: Boolean = false,

    // Filled by SrcDeserializer from the "src" object
    var srcList: HashMap<String, String> = HashMap(),

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("poster")
    val poster: String? = null,

    @SerializedName("youbora_customs")
    val youbora_customs: YouboraCustoms? = null,

    @SerializedName("prev")
    val prev: String? = null,
    @SerializedName("next")
    val next: String? = null,

    @SerializedName("waveform")
    val waveform: String? = null,

    @SerializedName("season")
    val season: String? = null,

    @SerializedName("show_info")
    val show_info: ShowInfo? = null,
)
{

    class SrcDeserializer : JsonDeserializer<ConfigMain> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ConfigMain {
            // A fresh Gson with no adapters is used so this parse does not re-enter the
            // deserializer, as context.deserialize for ConfigMain would when this adapter is
            // registered for that type.
            val gson = Gson()
            val streamConfigMain: ConfigMain =
                gson.fromJson(json, ConfigMain::class.java)
            // Drops anything Gson put here from a top-level "srcList" key, so only "src" feeds the
            // map.
            streamConfigMain.srcList = HashMap()
            if (json is JsonObject) {
                val jsonObject = json.asJsonObject
                // A missing, null, array or primitive "src" leaves the map empty.
                if (jsonObject.has("src") && jsonObject["src"] is JsonObject) {
                    val srcObjects = jsonObject.getAsJsonObject("src").entrySet()
                    // For "src": {"hls": "a.m3u8", "q": 720, "x": ["b"], "y": {}}, the map becomes
                    // hls to "a.m3u8", q to "720" and x to "b", while y is skipped.
                    for ((key, value) in srcObjects) {
                        // Nested objects, nulls and arrays other than a single plain value are
                        // skipped; only plain values are kept
                        if (value.isJsonPrimitive || (value.isJsonArray &&
                                    value.asJsonArray.size() == 1 && value.asJsonArray[0].isJsonPrimitive)) {
                            // asString turns a number such as 720 into "720".
                            streamConfigMain.srcList[key] =
                                value.asString
                        }
                    }
                }
            }
            return streamConfigMain
        }
    }
}
