/*
 * Location fields matched to JSON keys by their own names, except countryCode, which reads the
 * "country_code" key.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UserLocation(
    val city: String = "", val region: String = "", val zip: String = "",
    val country: String = "",
    @SerializedName("country_code") val countryCode: String = "",

    )
