/*
 * Holds two strings that Gson maps from the JSON keys "750x750" and "1000x1100", each defaulting
 * to empty.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HomepageItemVideos(
    @SerializedName("750x750")
    val v750x750: String = "",
    @SerializedName("1000x1100")
    val v1000x1100: String = ""
) : Serializable
