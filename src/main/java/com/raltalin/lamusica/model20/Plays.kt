/*
 * Carries one promo play read from JSON by Gson.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * isActive has no key annotation, so Gson matches it by its field name.
 */
data class Plays(
    @SerializedName("promo_plays_id")
    val promoPlaysId: Int = 0,
    @SerializedName("prize_name")
    val prizeName: String = "",
    @SerializedName("run_date")
    val runDate: String = "",

    val isActive: Boolean = false
)
