/*
 * Holds one image's URLs, one per Android screen density plus two iOS scales, filled by Gson.
 */
package com.raltalin.lamusica.network20.v1.model.content

import com.google.gson.annotations.SerializedName

data class ExploreImagery(val xxxhdpiImageURL: String,
                          val xxhdpiImageURL: String,
                          val xhdpiImageURL: String,
                          val hdpiImageURL: String,
                          val mdpiImageURL: String,
                          @SerializedName("3xImageURL")  val ios3xImageURL: String,
                          @SerializedName("2xImageURL") val ios2xImageURL: String)
