/*
 * Names a user's entry in a contest by contest_id, plays_id and username; none of these has a
 * default.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Participant(
    @SerializedName("contest_id")
    val contestId: String,

    @SerializedName("plays_id")
    val playsId: Int,

    val username: String,
)
