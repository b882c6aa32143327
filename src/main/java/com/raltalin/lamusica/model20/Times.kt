/*
 * Groups Schedule lists by weekday, mapping the capitalized JSON keys Monday through Sunday onto
 * lowercase properties.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Each day defaults to its own new empty ArrayList, so a Times built without arguments has seven
 * separate, mutable lists.
 */
data class Times(
    @SerializedName("Monday") val monday: ArrayList<Schedule> = ArrayList(),
    @SerializedName("Tuesday") val tuesday: ArrayList<Schedule> = ArrayList(),
    @SerializedName("Wednesday") val wednesday: ArrayList<Schedule> = ArrayList(),
    @SerializedName("Thursday") val thursday: ArrayList<Schedule> = ArrayList(),
    @SerializedName("Friday") val friday: ArrayList<Schedule> = ArrayList(),
    @SerializedName("Saturday") val saturday: ArrayList<Schedule> = ArrayList(),
    @SerializedName("Sunday") val sunday: ArrayList<Schedule> = ArrayList()
)
