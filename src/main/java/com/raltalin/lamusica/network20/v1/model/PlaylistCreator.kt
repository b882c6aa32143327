/*
 * Holds editorial ids as one string, which Gson reads from the editorial_ids key.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class PlaylistCreator (
    @SerializedName("editorial_ids")
    val editorialIds: String
)
