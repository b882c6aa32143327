/*
 * Holds one chart track read by Gson, mapping the JSON keys "_id", "embed_video" and
 * "related_content" onto camel-case properties.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class
/**
 * Every property has a default, so an empty TopTrack can be built; only chartVote is var and can
 * be replaced after creation.
 */
TopTrack(
    @SerializedName("_id")
    val id: String="",
    val title: String="",
    val artist: String="",
    val album: String="",
    val image:String="",
    val video: String="",
    @SerializedName("embed_video")
    val embedVideo: String="",
    val position: TopPosition = TopPosition(),

    @SerializedName("related_content") val relatedContent: ArrayList<RelatedContent> = ArrayList(),
    val playlist: TopPlaylist = TopPlaylist(),
    var chartVote: ChartVote = ChartVote()
)
