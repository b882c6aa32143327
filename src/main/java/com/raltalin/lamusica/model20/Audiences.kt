package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Collects Audience entries from the capitalized JSON key "Audience"; empty by default.
 */
data class Audiences(
    @SerializedName("Audience") val audience: ArrayList<Audience> = ArrayList()

) {
}
