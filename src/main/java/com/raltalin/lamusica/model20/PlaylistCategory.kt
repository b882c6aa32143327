/*
 * A playlist category parsed by Gson, with its id read from the "_id" key.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class PlaylistCategory(
    @SerializedName("_id")
    val id: String = "",
    val slug: String = "",
    val images: CategoryImages = CategoryImages(),
)
