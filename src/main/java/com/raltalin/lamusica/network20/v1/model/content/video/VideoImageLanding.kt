/*
 * Holds three image URL strings.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

/**
 * SerializedName keys, not the Url-cased property names, decide JSON mapping.
 */
data class VideoImageLanding(

    @SerializedName("1xImageURL")
    var _1xImageUrl: String,

    @SerializedName("2xImageURL")
    var _2xImageUrl: String,

    @SerializedName("3xImageURL")
    var _3xImageUrl: String
)
