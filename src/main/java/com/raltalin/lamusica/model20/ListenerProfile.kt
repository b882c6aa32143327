/*
 * Holds a listener profile in which Gson maps the date_created, date_updated and _id keys, and the
 * dates stay as strings.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ListenerProfile(
    @SerializedName("date_created")
    val dateCreated: String = "",
    @SerializedName("date_updated")
    val dateUpdated: String = "",
    val meta: Meta = Meta(),
    @SerializedName("_id")
    val profileId: String = ""
)
