/*
 * Chart-position figures that map snake_case JSON keys onto camelCase properties.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class TopPosition(
    @SerializedName("last_week") val lastWeek: String? = "",
    @SerializedName("current_week") val currentWeek: Int = 0,
    val changed: Int = 0,
    @SerializedName("weeks_on_chart") val weeksOnChart: Int = 0,
    @SerializedName("weeks_on_chart_position") val weeksOnChartPosition: Int = 0,
)
