/*
 * Carries one feature flag from JSON through Gson and across Parcels, encoding the Boolean as an
 * Int.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * With its default, Kotlin also emits a no-argument constructor, so a missing key leaves the flag
 * false.
 */
data class ConfigFeature(@SerializedName("radio_recording") val radioRecording: Boolean = false) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (radioRecording) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigFeature> = object : Parcelable.Creator<ConfigFeature> {
            override fun createFromParcel(source: Parcel): ConfigFeature {
                // Any nonzero Int decodes as true, so only 0 yields false.
                return ConfigFeature(source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<ConfigFeature?> {
                return arrayOfNulls(size)
            }
        }
    }

}
