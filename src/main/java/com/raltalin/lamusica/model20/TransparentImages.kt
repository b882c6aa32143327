/*
 * Maps the JSON keys "250" and "500" onto logo and logo2x strings.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class
TransparentImages(
    @SerializedName("250") val logo: String,
    @SerializedName("500") val logo2x: String
)
