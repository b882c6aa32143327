/*
 * Payload that sends trackId under the JSON key id, alongside a feedback string.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class RecEngineFeedbackCreator(
    @SerializedName("id")
    val trackId: String,

    @SerializedName("feedback")
    val feedback: String
)
