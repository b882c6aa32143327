package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Body that creates a listener profile on the rec engine for this device.
 */
data class DeviceId(
    @SerializedName("device_id")
    val deviceId: String
)
