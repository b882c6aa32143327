/*
 * Describes one layout row: a localized title, a type, a display_titles flag and its items.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class StationRows(val title: LocalizedText = LocalizedText(), val type: String,  @SerializedName("display_titles") val displayTitle: Boolean = false, val items: ArrayList<StationRowContent> = arrayListOf()) {
}
