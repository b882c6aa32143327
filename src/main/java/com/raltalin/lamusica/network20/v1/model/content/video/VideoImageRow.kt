/*
 * Holds a video row's image URLs, parsed by Gson; keys starting with a digit are mapped through
 * SerializedName.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

data class VideoImageRow(@SerializedName("2xImageURL") var _2xImageURL: String,
                         @SerializedName("3xImageURL") var _3xImageURL: String,
                         var mdpiImageURL: String,
                         var xxxhdpiImageURL: String)
