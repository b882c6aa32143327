/*
 * Describes a row of Content items with a title, a type string and an automated flag.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SectionRow(
    val title: LocalizedText = LocalizedText(),
    val type: String = "",
    val automated: Boolean = true,
    val items: ArrayList<Content> = ArrayList(),
    @SerializedName("feed_url")
    val feedUrl: String = "",
)
