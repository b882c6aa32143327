/*
 * Holds two URL strings read from the 2xImageURL and 3xImageURL keys.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

data class VideoImageCard(

    @SerializedName("2xImageURL")
    var _2xImageURL: String,

    @SerializedName("3xImageURL")
    var _3xImageURL: String
)
