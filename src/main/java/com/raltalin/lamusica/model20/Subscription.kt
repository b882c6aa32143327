/*
 * A subscription entry parsed by Gson: the JSON key updated_at fills updatedAt, and other keys
 * match property names.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Subscription(
    val id: String = "",
    val type: String = "",
    val title: String = "",
    val img: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = ""
)
