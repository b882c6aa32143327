/*
 * Holds two image URLs Gson reads from JSON keys "3x" and "2x".
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class CardImages(
    @SerializedName("3x") val ios3xImageURL: String,
    @SerializedName("2x") val ios2xImageURL: String
)
