/*
 * Holds two card image URLs; @SerializedName binds the keys 3xImageURL and 2xImageURL, which
 * Kotlin cannot use as property names.
 */
package com.raltalin.lamusica.network20.v1.model.content

import com.google.gson.annotations.SerializedName

data class CardImagery(
    @SerializedName("3xImageURL") val ios3xImageURL: String,
    @SerializedName("2xImageURL") val ios2xImageURL: String
)
