/*
 * Gson fills seven image URLs here from the same density- and scale-named JSON keys as
 * DetailImages.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Because each key comes from SerializedName, the property names may differ from the JSON keys.
 */
data class FeaturedImages(
    @SerializedName("xxxhdpi") val xxxhdpiImageURL: String,
    @SerializedName("xxhdpi") val xxhdpiImageURL: String,
    @SerializedName("xhdpi") val xhdpiImageURL: String,
    @SerializedName("hdpi") val hdpiImageURL: String,
    @SerializedName("mdpi") val mdpiImageURL: String,
    @SerializedName("3x") val ios3xImageURL: String,
    @SerializedName("2x") val ios2xImageURL: String
)
