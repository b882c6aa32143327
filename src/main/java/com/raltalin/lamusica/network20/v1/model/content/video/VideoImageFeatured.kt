/*
 * Holds seven image URL strings.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the keys that start with digits via SerializedName, as Kotlin names cannot start with
 * digits.
 */
data class VideoImageFeatured(

    @SerializedName("2xImageURL")
    var _2xImageURL: String,

    @SerializedName("3xImageURL")
    var _3xImageURL: String,
    var mdpiImageURL: String,
    var hdpiImageURL: String,
    var xhdpiImageURL: String,
    var xxhdpiImageURL: String,
    var xxxhdpiImageURL: String
)
