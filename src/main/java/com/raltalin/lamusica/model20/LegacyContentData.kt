/*
 * Lets a content id and type pair pass through Android Parcels by writing both strings and reading
 * them back in the same order.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

data class LegacyContentData(
    val contentId: String = "",
    val contentType: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(contentId)
        writeString(contentType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LegacyContentData> = Creator()
    }

    class Creator : Parcelable.Creator<LegacyContentData> {
        /**
         * Reads the fields in the order writeToParcel wrote them, and the !! assertions throw if a
         * null string comes back.
         */
        override fun createFromParcel(source: Parcel): LegacyContentData {
            return LegacyContentData(
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LegacyContentData?> {
            return arrayOfNulls(size)
        }
    }
}
