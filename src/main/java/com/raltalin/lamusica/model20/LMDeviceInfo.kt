/*
 * Carries a device identifier that Gson maps to the JSON key user_id.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class LMDeviceInfo(
    @SerializedName("user_id")
    val deviceId: String
) {
}
