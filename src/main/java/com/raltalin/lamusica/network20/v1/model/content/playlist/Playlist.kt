/*
 * Holds one playlist record as immutable properties with no behavior of its own: English and
 * Spanish text pairs, an ordering number, display and featuring flags, per-platform ad unit
 * identifiers, location inclusion and exclusion lists, and nested imagery objects.
 */
package com.raltalin.lamusica.network20.v1.model.content.playlist

import com.raltalin.lamusica.network20.v1.model.content.DetailViewImagery
import com.raltalin.lamusica.network20.v1.model.content.ExploreImagery
import com.raltalin.lamusica.network20.v1.model.content._id
import java.util.ArrayList

/**
 * As a data class, equals, hashCode and copy cover every property, but copy is shallow, so a
 * copied Playlist shares the same mutable ArrayList instances for inclusionLocations and
 * exclusionLocations.
 */
data class Playlist(
    val _id: _id,
    val updatedAt: String,
    val createdAt: String,
    val titleEnglish: String,
    val titleSpanish: String,
    val descriptionEnglish: String,
    val descriptionSpanish: String,
    val secondaryTitleEnglish: String,
    val secondaryTitleSpanish: String,
    val slug: String,
    val type: String,
    val order: Int,
    val hideTitle: Boolean,
    val isFeatured: Boolean,
    val isSponsored: Boolean,
    val playlistID: String,
    val facebookShareImageLink: String,
    val companionAdStationId: String,
    val hasCompanionAdPreroll: Boolean,
    val hasCompanionAdMidroll: Boolean,
    val iOSImageInterstitialAdUnitId: String,
    val iOSVideoInterstitialAdUnitId: String,
    val androidImageInterstitialAdUnitId: String,
    val androidVideoInterstitialAdUnitId: String,
    val inclusionLocations: ArrayList<String>,
    val exclusionLocations: ArrayList<String>,
    val DFPPrerollVideoAdUnitId: String,
    val SpotXPrerollVideoAdUnitId: String,
    val exploreImagery: ExploreImagery,
    val detailViewImagery: DetailViewImagery
)
