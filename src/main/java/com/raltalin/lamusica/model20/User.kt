/*
 * Holds user details, reading the JSON key "date_of_birth" into dateOfBirth alongside chat and
 * gender.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class
User (
    val chat: Chat,
    val gender: String,
    @SerializedName("date_of_birth")val dateOfBirth: DateOfBirth
    )
