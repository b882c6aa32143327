/*
 * A playlist creator whose editorial ids arrive as one string under "editorial_ids".
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class PlaylistCreator(
    @SerializedName("editorial_ids")
    val editorialIds: String,
)
