/*
 * Holds one store link per platform, each mapped to the JSON key named in its SerializedName and
 * given a fixed default link; Parcelize lets the whole set pass through Android bundles.
 */
package com.raltalin.lamusica.model20

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfigStoreUrls (
        @SerializedName("ios") val iosUrl: String = "https://apps.example/ios",
        @SerializedName("android") val androidUrl: String = "https://apps.example/android",
        @SerializedName("fire_tv") val fireTvUrl: String = "https://apps.example/fire-tv",
        @SerializedName("roku") val rokuUrl: String = "https://apps.example/roku",
        @SerializedName("alexa") val alexaUrl: String = "https://apps.example/alexa") : Parcelable
