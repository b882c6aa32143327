/*
 * Holds the listener profile identifier read from JSON key listener_profile_id.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ListenerProfileId(
    @SerializedName("listener_profile_id")
    val listenerProfileId: String
)
