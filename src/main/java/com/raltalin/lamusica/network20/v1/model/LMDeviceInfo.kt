/*
 * Gson model whose deviceId property is read from the JSON field user_id.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class LMDeviceInfo(
    @SerializedName("user_id") val deviceId: String
) {

}
