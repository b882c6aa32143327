/*
 * Gson fills its seven image URLs from JSON keys named for Android density buckets and iOS scales.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so the Kotlin properties can be renamed without changing
 * parsing.
 */
data class DetailImages(
    @SerializedName("xxxhdpi") val xxxhdpiImageURL: String,
    @SerializedName("xxhdpi") val xxhdpiImageURL: String,
    @SerializedName("xhdpi") val xhdpiImageURL: String,
    @SerializedName("hdpi") val hdpiImageURL: String,
    @SerializedName("mdpi") val mdpiImageURL: String,
    @SerializedName("3x") val ios3xImageURL: String,
    @SerializedName("2x") val ios2xImageURL: String
)
