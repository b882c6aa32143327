/*
 * Carries an active flag and a URL through Android Parcels; createFromParcel reads the fields in
 * the same order that writeToParcel writes them.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

data class Recovery(
    val active: Boolean = false,
    val url: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stored as int 1 or 0; createFromParcel treats any nonzero value as true.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Recovery> {
        override fun createFromParcel(parcel: Parcel): Recovery = Recovery(
            active = parcel.readInt() != 0,
            url = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<Recovery?> = arrayOfNulls(size)
    }

}
