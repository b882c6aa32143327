/*
 * Holds two image strings read from the JSON keys 3x and 2x.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class SingleStrayImages(
    @SerializedName("3x")
    val strayImage3X : String = "",
    @SerializedName("2x")
    val strayImage2X : String = "",

    )
