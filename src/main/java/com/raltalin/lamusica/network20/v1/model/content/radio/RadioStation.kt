/*
 * Holds one radio station's details as a read-only value: identity and timestamps, English and
 * Spanish text, social sharing text, stream and website links, location, ad unit identifiers and
 * ad flags, plus nested imagery and programming objects.
 */
package com.raltalin.lamusica.network20.v1.model.content.radio

import com.raltalin.lamusica.network20.v1.model.content.DetailViewImagery
import com.raltalin.lamusica.network20.v1.model.content.ExploreImagery
import com.raltalin.lamusica.network20.v1.model.content._id

/**
 * No property has a default and every String, Int and Boolean one is non-null, so callers must
 * supply all values together. As a data class, equals, hashCode and copy cover every property and
 * use the nested objects' own equals. Latitude, longitude and both timestamps stay strings, so any
 * numeric or date use must parse them first.
 */
data class RadioStation(
    val _id: _id,
    val updatedAt: String,
    val createdAt: String,
    val callSign: String,
    val title: String,
    val order: Int,
    val primaryGenreEnglish: String,
    val city: String,
    val slug: String,
    val type: String,
    val stationDescriptionEnglish: String,
    val stationDescriptionSpanish: String,
    val primaryGenreSpanish: String,
    val hideTitle: Boolean,
    val isFeatured: Boolean,
    val callSignID: String,
    val secondaryTitleEnglish: String,
    val secondaryTitleSpanish: String,
    val scanGenresColorCode: String,
    val twitterEnglishText: String,
    val twitterSpanishText: String,
    val facebookEnglishText: String,
    val facebookSpanishText: String,
    val facebookShareImageLink: String,
    val isSponsored: Boolean,
    val streamURL: String,
    val latitude: String,
    val longitude: String,
    val androidImageInterstitialAdUnitId: String,
    val iOSImageInterstitialAdUnitId: String,
    val androidVideoInterstitialAdUnitId: String,
    val iOSVideoInterstitialAdUnitId: String,
    val DFPPrerollVideoAdUnitId: String,
    val SpotXPrerollVideoAdUnitId: String,
    val websiteURL: String,
    val disableAds: Boolean,
    val exploreImagery: ExploreImagery,
    val detailViewImagery: DetailViewImagery,
    val programming: Programming,
)
