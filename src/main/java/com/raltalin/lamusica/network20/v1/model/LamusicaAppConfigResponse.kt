package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the fetched configuration containing all app settings
 */
data class LamusicaAppConfigResponse(
    val title: String = "android:Offline",
    @SerializedName("app_name") val appName: String = "LaMusica",
    @SerializedName("live_versions") val liveVersions: ArrayList<String> = arrayListOf(
        "8.0.643",
        "8.0.644"
    ),
    @SerializedName("support_email") val supportEmail: String = "feedback@mail.example",
    val advertisements: ConfigAdvertisements = ConfigAdvertisements(),
    @SerializedName("base_urls") val baseUrls: ConfigBaseUrls = ConfigBaseUrls(),
    @SerializedName("store_urls") val storeUrls: ConfigStoreUrls = ConfigStoreUrls(),
    val pages: ConfigPages = ConfigPages(),
    val chat: ConfigChat = ConfigChat()
)
