/*
 * Adds an item's media links, file, duration and parent or podcast ids to the shared ContentBase
 * fields.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * The generated equals, hashCode and copy use only these constructor fields and ignore the
 * inherited id, title and the rest.
 */
data class Content(
        @SerializedName("item_id") val itemId: String = "",
        val file: VideoFile = VideoFile(),
        @SerializedName("long_format") val longFormat: Boolean = false,
        val origin: String = "original",
        val image: String = "",
        val video: String = "",
        @SerializedName("video_url") val videoUrl: String = "",
        val link: String = "",
        @SerializedName("parent_id") val parentId: String = "",
        @SerializedName("podcast_id") val podcastId: String = "",
        val duration: Duration = Duration()) : ContentBase()
