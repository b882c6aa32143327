/*
 * Holds the base URLs of the app's remote services, read from JSON via the serialized names with
 * these defaults for missing keys, and carries them through Android Parcels. All seven fields are
 * strings, so writeToParcel and CREATOR.createFromParcel can get their order wrong without any
 * error: a swap just moves one URL into another property.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConfigBaseUrls(
    @SerializedName("share_url")
    val shareUrl: String = "http://www.station.example/",
    @SerializedName("core_api")
    val coreApi: String = "https://api.station.example/mobile/",
    @SerializedName("rec_engine")
    val recEngine: String = "https://rec-engine.station.example/",
    @SerializedName("chat_api")
    val chatApi: String = "https://chat-api.station.example:3010/",
    @SerializedName("gateway_api")
    val gatewayApi: String = "http://api.clarity.abacast.com/gateway/getmedia.php",
    @SerializedName("cards_api")
    val cardsApi: String = "https://cards.station.example/",
    @SerializedName("auth_api")
    val authApi: String = "https://auth.station.example/api/"
) : Parcelable {
    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match the reads in createFromParcel one for one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareUrl)
        parcel.writeString(coreApi)
        parcel.writeString(recEngine)
        parcel.writeString(chatApi)
        parcel.writeString(gatewayApi)
        parcel.writeString(cardsApi)
        parcel.writeString(authApi)
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the static field when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ConfigBaseUrls> {
        override fun createFromParcel(parcel: Parcel): ConfigBaseUrls {
            // Each !! throws on a null string; the non-null properties keep parcels written by
            // this class free of them.
            val shareUrl = parcel.readString()!!
            val coreApi = parcel.readString()!!
            val recEngine = parcel.readString()!!
            val chatApi = parcel.readString()!!
            val gatewayApi = parcel.readString()!!
            val cardsApi = parcel.readString()!!
            val authApi = parcel.readString()!!

            return ConfigBaseUrls(
                shareUrl,
                coreApi,
                recEngine,
                chatApi,
                gatewayApi,
                cardsApi,
                authApi
            )
        }

        /**
         * Allocates typed arrays for the framework, with null slots until filled.
         */
        override fun newArray(size: Int): Array<ConfigBaseUrls?> {
            return arrayOfNulls(size)
        }
    }
}
