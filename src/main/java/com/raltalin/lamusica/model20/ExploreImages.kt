/*
 * Gson maps the same seven JSON keys as DetailImages onto this class's seven image URL fields.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Parsing relies only on the annotated key names, not on the property names or their order.
 */
data class ExploreImages(
    @SerializedName("xxxhdpi") val xxxhdpiImageURL: String,
    @SerializedName("xxhdpi") val xxhdpiImageURL: String,
    @SerializedName("xhdpi") val xhdpiImageURL: String,
    @SerializedName("hdpi") val hdpiImageURL: String,
    @SerializedName("mdpi") val mdpiImageURL: String,
    @SerializedName("3x") val ios3xImageURL: String,
    @SerializedName("2x") val ios2xImageURL: String
)
