/*
 * Profile model with two identifier strings that default to empty, plus audiences, which has no
 * default and maps from the capitalized JSON key Audiences.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Profile(
    val tpid: String = "",
    val pid: String = "",

    @SerializedName("Audiences")
    val audiences: Audiences
)
