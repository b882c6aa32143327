/*
 * Holds one podcast entry as a plain value: paired English and Spanish text fields, display and ad
 * flags, ad unit identifiers per platform, location include and exclude lists, and nested imagery
 * objects.
 */
package com.raltalin.lamusica.network20.v1.model.content.podcast

import com.raltalin.lamusica.network20.v1.model.content.DetailViewImagery
import com.raltalin.lamusica.network20.v1.model.content.ExploreImagery
import com.raltalin.lamusica.network20.v1.model.content._id
import java.util.ArrayList

/**
 * Every parameter is non-null and has no default, so each one must be given at construction. The
 * generated equals and hashCode compare the location lists by content, while copy() shares the
 * same ArrayList instances, so changing one copy's list also changes the other's.
 */
data class Podcast (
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
    val authors: String,
    val isPodcast: Boolean,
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
