/*
 * Holds ad timing and placement settings read from JSON via the serialized names, falling back to
 * the defaults when keys are missing, and carries them through Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must handle the same six fields in the same order, mixing ints and
 * strings exactly as written.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConfigAdvertisements(
    @SerializedName("seconds_between_preroll_ads")
    val secondsBetweenPrerollAds: Int = 900,
    @SerializedName("playlist_companion_ad_frequency")
    val playlistCompanionAdFrequency: Int = 5,
    @SerializedName("playlist_companion_ad_amount")
    val playlistCompanionAdAmount: Int = 1,
    @SerializedName("playlist_default_station_id")
    val playlistDefaultStationId: String = "Algorithmic-01",
    @SerializedName("interstatial_ads")
    val interstitialAds: String = "",
    @SerializedName("interstatial_ads_seconds")
    val interstatialAdsSeconds: Int = 14440
) : Parcelable {
    /**
     * Returns 0 because only ints and strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are read back by position, not by name, so any field added or reordered here needs
     * the same change in createFromParcel, or later values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(secondsBetweenPrerollAds)
        parcel.writeInt(playlistCompanionAdFrequency)
        parcel.writeInt(playlistCompanionAdAmount)
        parcel.writeString(playlistDefaultStationId)
        parcel.writeString(interstitialAds)
        parcel.writeInt(interstatialAdsSeconds)
    }

    /**
     * The companion is named CREATOR so the Parcelable framework finds it as the static CREATOR
     * field when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<ConfigAdvertisements> {
        override fun createFromParcel(parcel: Parcel): ConfigAdvertisements {
            val secondsBetweenPrerollAds = parcel.readInt()
            val playlistCompanionAdFrequency = parcel.readInt()
            val playlistCompanionAdAmount = parcel.readInt()
            // The !! throws if a null string was written; the non-null String properties keep
            // parcels written by this class from holding one.
            val playlistDefaultStationId = parcel.readString()!!
            val interstitialAds = parcel.readString()!!
            val interstatialAdsSeconds = parcel.readInt()

            return ConfigAdvertisements(
                secondsBetweenPrerollAds,
                playlistCompanionAdFrequency,
                playlistCompanionAdAmount,
                playlistDefaultStationId,
                interstitialAds,
                interstatialAdsSeconds
            )
        }

        /**
         * Lets the framework allocate typed arrays; every slot starts null until filled.
         */
        override fun newArray(size: Int): Array<ConfigAdvertisements?> {
            return arrayOfNulls(size)
        }
    }
}
