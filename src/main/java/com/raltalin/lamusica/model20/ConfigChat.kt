/*
 * Holds chat limits read from JSON via Gson and passes them between Android components as a
 * Parcelable. writeToParcel writes all eight Int fields in constructor order, and CREATOR rebuilds
 * the object by reading them back by position, so both sides must keep the same order.
 */
package com.raltalin.lamusica.model20

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; JSON keys that
 * are absent keep these values when that constructor is used.
 */
data class ConfigChat(
        @SerializedName("time_window_for_repeated_messages")    val timeWindowRepeatedMsg: Int    = 10,
        @SerializedName("max_amount_repeated_messages")         val maxAmountRepeatedMsg: Int     = 3,
        @SerializedName("number_of_reports_for_automatic_ban")  val numberOfReportsForAutoBan: Int= 2,
        @SerializedName("automatic_ban_duration")               val automaticBanDuration: Int= 300,
        @SerializedName("time_window_for_reports_to_automatic_ban") val timeWindowForReportsToAutoBan: Int= 1440 * 60,
        @SerializedName("max_total_messages_period_duration")   val maxTotalMsgPeriodDuration: Int = 10,
        @SerializedName("max_total_messages_per_period")        val maxTotalMsgPerPeriod: Int = 8,
        @SerializedName("counter_refresh_second")               val counterRefreshSecond: Int = 15) : Parcelable {

    /**
     * This write order is the parcel format. Every field is an Int, so swapping two writes would
     * not fail; it would silently swap the values on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(timeWindowRepeatedMsg)
        dest.writeInt(maxAmountRepeatedMsg)
        dest.writeInt(numberOfReportsForAutoBan)
        dest.writeInt(automaticBanDuration)
        dest.writeInt(timeWindowForReportsToAutoBan)
        dest.writeInt(maxTotalMsgPeriodDuration)
        dest.writeInt(maxTotalMsgPerPeriod)
        dest.writeInt(counterRefreshSecond)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where the Parcelable framework looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigChat> = object : Parcelable.Creator<ConfigChat> {
            override fun createFromParcel(source: Parcel): ConfigChat {
                return ConfigChat(source.readInt(), source.readInt(), source.readInt(), source.readInt(),
                        source.readInt(), source.readInt(), source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<ConfigChat?> {
                return arrayOfNulls(size)
            }
        }
    }

}
