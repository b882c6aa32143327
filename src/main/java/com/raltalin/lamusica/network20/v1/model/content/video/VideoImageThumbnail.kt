/*
 * Holds a video thumbnail's image URLs for several screen densities.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

/**
 * Keys starting with a digit can't be Kotlin names, so SerializedName maps them; the other keys
 * match the field names.
 */
data class VideoImageThumbnail(@SerializedName("2xImageURL") var _2xImageURL: String,
                               @SerializedName("3xImageURL") var _3xImageURL: String,
                               var mdpiImageURL: String,
                               var hdpiImageURL: String,
                               var xhdpiImageURL: String,
                               var xxhdpiImageURL: String,
                               var xxxhdpiImageURL: String)
