/*
 * Holds the hourly and daily track skip limits, parsed from JSON with Gson and passed through
 * Parcels as two Ints.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConfigPlaylist(@SerializedName("tracks_skip_per_hour") val tracksSkipPerHour: Int = 5,
                          @SerializedName("tracks_skip_per_day")  val tracksSkipPerDay: Int = 24) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The hourly limit goes first, and createFromParcel reads it first. Both values are Int,
        // so reversing one side would silently swap them.
        dest.writeInt(tracksSkipPerHour)
        dest.writeInt(tracksSkipPerDay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigPlaylist> = object : Parcelable.Creator<ConfigPlaylist> {
            override fun createFromParcel(source: Parcel): ConfigPlaylist {
                return ConfigPlaylist(source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<ConfigPlaylist?> {
                return arrayOfNulls(size)
            }
        }
    }

}
