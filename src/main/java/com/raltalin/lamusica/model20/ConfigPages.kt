/*
 * Holds four page link strings parsed from JSON with Gson and moved across Parcels. writeToParcel
 * writes them in constructor order, and createFromParcel reads them back in that same order.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply to Kotlin callers and, through the generated no-argument constructor, to keys
 * missing from the JSON.
 */
data class ConfigPages(@SerializedName("terms_conditions") val termsConditions: String = "https://www.streaming.example/termsofuse",
                       @SerializedName("dmca_compliance")  val dmcaCompliance: String = "https://www.streaming.example/dmca",
                       @SerializedName("privacy_policy")   val privacyPolicy: String = "https://www.streaming.example/privacypolicy",
                       @SerializedName("ccpa_link")   val ccpaLink: String = "https://www-dev.streaming.example/privacy") : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(termsConditions)
        dest.writeString(dmcaCompliance)
        dest.writeString(privacyPolicy)
        dest.writeString(ccpaLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigPages> = object : Parcelable.Creator<ConfigPages> {
            override fun createFromParcel(source: Parcel): ConfigPages {
                // readString is nullable, so each !! throws NullPointerException on a null value.
                // Parcels written by writeToParcel here hold four non-null fields.
                return ConfigPages(source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!)
            }

            override fun newArray(size: Int): Array<ConfigPages?> {
                return arrayOfNulls(size)
            }
        }
    }

}
