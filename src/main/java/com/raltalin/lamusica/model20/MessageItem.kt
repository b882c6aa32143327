/*
 * Holds one message read from JSON, with snake_case keys such as created_at mapped to camelCase
 * properties through Gson's SerializedName. Dates stay plain strings and are not parsed.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class MessageItem(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    val title: LocalizedText = LocalizedText(),
    val message: LocalizedText = LocalizedText(),
    val url: String = "",
    val image: String = "",
    @SerializedName("start_date")
    val startDate: String = "",
    @SerializedName("end_date")
    val endDate: String = ""
)
