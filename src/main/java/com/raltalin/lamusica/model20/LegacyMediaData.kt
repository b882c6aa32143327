/*
 * Carries track metadata, like and dislike flags, and the duration as an Android Parcelable,
 * flattened to four strings, two ints and a long.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

data class LegacyMediaData(
    val title: String = "",
    val artistName: String = "",
    val albumName: String = "",
    val albumArtUri: String = "",
    val liked: Boolean = false,
    val disliked: Boolean = false,
    val trackDuration: Long
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(artistName)
        writeString(albumName)
        writeString(albumArtUri)
        // Each flag is stored as an int of 1 or 0, and createFromParcel treats any non-zero int as
        // true.
        writeInt(if (liked) 1 else 0)
        writeInt(if (disliked) 1 else 0)
        writeLong(trackDuration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LegacyMediaData> = Creator()
    }

    class Creator : Parcelable.Creator<LegacyMediaData> {
        override fun createFromParcel(source: Parcel): LegacyMediaData {
            // Reads must follow the write order exactly, because reordering either side silently
            // swaps values between the string fields.
            return LegacyMediaData(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readLong()
            )
        }

        override fun newArray(size: Int): Array<LegacyMediaData?> {
            return arrayOfNulls(size)
        }
    }
}
