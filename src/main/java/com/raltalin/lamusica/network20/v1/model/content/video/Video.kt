/*
 * Describes one video as a data class that Gson fills from JSON, pairing flat fields such as the
 * score, flags, slug and ad unit ids with nested objects for artists, genres, categories, titles,
 * images, file, slider title and preview.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName
import com.raltalin.lamusica.network20.v1.model.content._id
import com.raltalin.lamusica.network20.v1.model.content.playlist.Playlist

/**
 * Gson reads the "SpotXPrerollVideoAdUnitId" key into spotXPrerollVideoAdUnitId, while
 * DFPPrerollVideoAdUnitId has no annotation, so its name must match its key exactly.
 */
data class Video(
        val _id: _id,
        val score: Double,
        val featured: Boolean,
        val show: Boolean,
        val slug: String,
        val lastUpdated: String,
        val videoCardUrl: String,
        val isSponsored: Boolean,

        @SerializedName("SpotXPrerollVideoAdUnitId")
        val spotXPrerollVideoAdUnitId: String,
        val DFPPrerollVideoAdUnitId: String,
        val order: Int,

        val artists: ArrayList<VideoArtistData>,

        val cardTitle: CardTitle,
        val genres: ArrayList<Playlist>,
        val available: Available,
        val categories:VideoCategories,
        val title: VideoTitle,
        val description: VideoDescription,
        val images: VideoImage,
        val file: VideoFile,
        val sliderTitle: SliderTitle,
        val preview: Preview
)
