/*
 * Describes the app's remote configuration as one immutable, Parcelable data class whose nested
 * sections each default to their own no-argument instance. @SerializedName maps snake_case JSON
 * keys to camelCase properties, and because every parameter has a default, Kotlin emits a
 * no-argument constructor, so a key missing from the JSON keeps its default.
 */
package com.raltalin.lamusica.model20

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the parceling code from the constructor properties, so each nested section type
 * must itself be Parcelable.
 */
@Parcelize
data class AppConfig(
    val title:String="android:Offline",
    @SerializedName("app_name")val appName:String="LaMusica",
    @SerializedName("live_versions")val liveVersions:ArrayList<String> = arrayListOf("8.0.643","8.0.644"),
    val advertisements:ConfigAdvertisements=ConfigAdvertisements(),
    @SerializedName("base_urls")val baseUrls:ConfigBaseUrls=ConfigBaseUrls(),
    val chat:ConfigChat=ConfigChat(),
    @SerializedName("store_urls")val storeUrls:ConfigStoreUrls=ConfigStoreUrls(),
    val pages:ConfigPages=ConfigPages(),
    @SerializedName("support_email")val supportEmail:String="feedback@musicapp.example",
    @SerializedName("created_at")val createdAt:String="",
    @SerializedName("updated_at")val updatedAt:String="",
    @SerializedName("ad_macros")val adMacros:ArrayList<String> = arrayListOf(),
    val feature:ConfigFeature = ConfigFeature(),
    val playlist: ConfigPlaylist = ConfigPlaylist(),
    val voicenotes: ConfigVoiceNotes = ConfigVoiceNotes(),
    val recovery: Recovery = Recovery()
):Parcelable
