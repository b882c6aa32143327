/*
 * Holds detail-view image URLs, one for each density-named field from mdpi up to xxxhdpi, plus the
 * 3x and 2x ones.
 */
package com.raltalin.lamusica.network20.v1.model.content

import com.google.gson.annotations.SerializedName

data class DetailViewImagery(
    val xxxhdpiImageURL: String,
    val xxhdpiImageURL: String,
    val xhdpiImageURL: String,
    val hdpiImageURL: String,
    val mdpiImageURL: String,
    @SerializedName("3xImageURL") val ios3xImageURL: String,
    @SerializedName("2xImageURL") val ios2xImageURL: String
)
