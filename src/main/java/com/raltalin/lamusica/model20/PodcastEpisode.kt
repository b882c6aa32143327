/*
 * Holds one podcast episode as Gson parses it from JSON. Each @SerializedName maps a snake_case
 * key, such as album_title, onto its Kotlin property. Every property has a default, so Kotlin
 * generates a no-argument constructor that Gson can call, and keys missing from the JSON keep
 * those defaults.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Missing numbers become -1 rather than 0, so duration and indexPosition can tell a missing key
 * from a real zero. isPodcast is the only flag that defaults to true, so an episode without
 * is_podcast still reads as true.
 */
data class PodcastEpisode(
    @SerializedName("album_title")
    val albumTitle: String = "",
    @SerializedName("artist_name")
    val artistName: String = "",
    val duration: Int = -1,
    @SerializedName("entity_type")
    val entityType: String = "",
    val id: String = "",
    @SerializedName("index_position")
    val indexPosition: Int = -1,
    val isrc: String = "",
    @SerializedName("release_date")
    val releaseDate: String = "",
    val title: String = "",
    @SerializedName("track_7digital_explicit")
    val track7DigitalExplicit: Boolean = false,
    @SerializedName("track_7digital_id")
    val track7DigitalId: String = "",
    @SerializedName("track_7digital_licensor_id")
    val track7DigitalLicensorId: String = "",
    @SerializedName("track_album_id")
    val trackAlbumId: String = "",
    @SerializedName("track_artist_id")
    val trackArtistId: String = "",
    val image: String = "",
    @SerializedName("is_podcast")
    val isPodcast: Boolean = true,
    @SerializedName("podcast_episode_title_en")
    val podcastEpisodeTitleEn: String = "",
    @SerializedName("podcast_episode_title_es")
    val podcastEpisodeTitleEs: String = "",
    @SerializedName("podcast_episode_description")
    val podcastEpisodeDescription: String = "",
    @SerializedName("podcast_formatted_date_en")
    val podcastFormattedDateEn: String = "",
    @SerializedName("podcast_formatted_date_es")
    val podcastFormattedDateEs: String = "",
    @SerializedName("podcast_formatted_duration")
    val podcastFormattedDuration: String = "",
    @SerializedName("podcast_meta_description")
    val podcastMetaDescription: String = "",
    @SerializedName("file_url")
    val fileUrl: String = "",
    @SerializedName("video_url")
    val videoUrl: String = "",
)
