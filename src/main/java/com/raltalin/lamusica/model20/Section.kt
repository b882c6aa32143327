/*
 * Describes a titled group of catalog items with a subtitle and an image string.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Section(
    @SerializedName("_id")
    val id:String = "",
    val title: LocalizedText = LocalizedText(),
    val subtitle: LocalizedText = LocalizedText(),
    val img: String = "",
    val items: ArrayList<CatalogItem> = ArrayList()
)
