/*
 * Describes one item in a layout row, and maps the JSON key _id to id.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only type has no default, and id is the only field that can be null.
 */
data class StationRowContent(@SerializedName("_id") val id: String? = "", @SerializedName("item_id") val itemId: String = "", val title: LocalizedText = LocalizedText(), val type: String, val images: StationRowImages = StationRowImages()): Serializable {
}
