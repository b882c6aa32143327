/*
 * One track entry in a playlist track response, which Gson maps from JSON with snake_case keys.
 * Each entry carries album, artist and release details, a duration, an index position, an ISRC
 * code, an explicit flag, several linked ids, an image and a podcast flag.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class PlaylistTrack(
    @SerializedName("album_title")
    val albumTitle: String,
    @SerializedName("artist_name")
    val artistName: String,
    val duration: Int,
    @SerializedName("entity_type")
    val entityType: String,
    val id: String,
    @SerializedName("index_position")
    val indexPosition: Int,
    val isrc: String,
    @SerializedName("release_date")
    val releaseDate: String,
    val title: String,
    @SerializedName("track_7digital_explicit")
    val track7DigitalExplicit: Boolean,
    @SerializedName("track_7digital_id")
    val track7DigitalId: String,
    @SerializedName("track_7digital_licensor_id")
    val track7DigitalLicensorId: String,
    @SerializedName("track_album_id")
    val trackAlbumId: String,
    @SerializedName("track_artist_id")
    val trackArtistId: String,
    val image: String,
    @SerializedName("is_podcast")
    val isPodcast: Boolean,
)
