/*
 * Home row with bilingual titles and display and shuffle flags; itemList is filled from the items
 * key and holds elements typed only as Any.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class HomeItems(
    val titleEnglish: String,
    val titleSpanish: String,
    val type: String,
    val displayTitles: Boolean,
    val shuffle: Boolean,
    @SerializedName( "items")
    var itemList: ArrayList<Any>
)
