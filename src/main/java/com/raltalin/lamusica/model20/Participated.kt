/*
 * Records a stored participation, holding a Participant's fields plus _id and user_id. Every field
 * has a default, so it can be built empty.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Participated(
    @SerializedName("_id")
    val id: String = "",

    @SerializedName("contest_id")
    val contestId: String = "",

    @SerializedName("plays_id")
    val playsId: Int = 0,

    val username: String = "",

    @SerializedName("user_id")
    val userId: String = ""
)
