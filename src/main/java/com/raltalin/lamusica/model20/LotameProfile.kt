/*
 * Wraps a Profile that JSON carries under the capitalized key Profile.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class LotameProfile(
    @SerializedName("Profile")
    val profile: Profile
)
