/*
 * Gson maps trackId to the JSON key "id", next to the feedback string.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class RecEngineFeedbackCreator(
    @SerializedName("id")
    val trackId: String,
    @SerializedName("feedback")
    val feedback: String
)
