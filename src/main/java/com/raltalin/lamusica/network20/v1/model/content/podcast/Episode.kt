/*
 * Holds one podcast episode as read from JSON by Gson. The @SerializedName annotations bind the
 * snake_case keys to camelCase properties. Properties without the annotation, such as duration,
 * id, isrc, title and image, use their own names as keys.
 */
package com.raltalin.lamusica.network20.v1.model.content.podcast

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every constructor property. Episode title and
 * formatted date each come in en and es variants. Duration arrives both as a raw Int and as a
 * preformatted string.
 */
data class Episode(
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
    @SerializedName("podcast_episode_title_en")
    val podcastEpisodeTitleEn: String,
    @SerializedName("podcast_episode_title_es")
    val podcastEpisodeTitleEs: String,
    @SerializedName("podcast_episode_description")
    val podcastEpisodeDescription: String,
    @SerializedName("podcast_formatted_date_en")
    val podcastFormattedDateEn: String,
    @SerializedName("podcast_formatted_date_es")
    val podcastFormattedDateEs: String,
    @SerializedName("podcast_formatted_duration")
    val podcastFormattedDuration: String,
    @SerializedName("podcast_meta_description")
    val podcastMetaDescription: String
)
