/*
 * Carries one search result read by Gson: bilingual title, links to images and a relevance score.
 */
package com.raltalin.lamusica.network20.v1.model.content

import com.google.gson.annotations.SerializedName

data class LamusicaSearchItem(
    val id: String,
    val type: String,
    val title: SearchItemTitle,
    val slug: String,
    val thumbnail: String,
    @SerializedName("square_image") val SquareImage: String,
    @SerializedName("date_published") val datePublished: String,
    val score: Float
)
