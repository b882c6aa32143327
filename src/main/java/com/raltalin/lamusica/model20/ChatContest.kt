/*
 * Describes a chat contest: id, title, plays and terms link, with start and end kept as plain
 * strings.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ChatContest(
    @SerializedName("_id") val id: String = "",
    val title: String = "",
    val start: String = "",
    val end: String = "",
    val plays: ArrayList<Plays> = ArrayList<Plays>(),
    @SerializedName("terms_url") val termsUrl: String = ""
)
