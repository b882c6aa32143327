/*
 * Gson-mapped episode record whose fields all have defaults, so Kotlin generates a no-arg
 * constructor and keys missing from the JSON stay blank strings or empty nested objects.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class PodcastEpisodeV2(
	val type: String = "",
	@SerializedName(value = "_id")
	val id: String = "",
	val title: String = "",
	val description: String = "",
	val image: String = "",
	@SerializedName(value = "audio_url")
	val audioUrl: String = "",
	@SerializedName(value = "video_url")
	val videoUrl: String = "",
	val artist: String = "",
	val duration: Duration = Duration(),
	@SerializedName(value = "episode_number")
	val episodeNumber: EpisodeNumber = EpisodeNumber(),
	@SerializedName(value = "podcast_formatted_date")
	val podcastFormattedDate: PodcastFormattedDate = PodcastFormattedDate()
)
