package com.raltalin.lamusica.network20.v1.model.content.playlist

import com.raltalin.lamusica.network20.v1.model.content.CardImagery
import com.raltalin.lamusica.network20.v1.model.content.DetailViewImagery
import com.raltalin.lamusica.network20.v1.model.content.ExploreImagery

/**
 * Category Model for LaMusica
 */
data class PlaylistsCategories(
    val _id: String,
    val title: String,
    val titleEnglish: String,
    val titleSpanish: String,
    val slug: String,
    val type: ArrayList<String>,
    val published: Boolean,
    val updatedAt: String,
    val createdAt: String,
    val order: Int,
    val isFeatured: Boolean,
    val tags: ArrayList<String>,
    val exploreImagery: ExploreImagery,
    val detailViewImagery: DetailViewImagery,
    val cardImagery: CardImagery,
    // Interstitial ad unit ids per platform
    val iOSImageInterstitialAdUnitId : String,
    val iOSVideoInterstitialAdUnitId : String,
    val androidImageInterstitialAdUnitId : String,
    val androidVideoInterstitialAdUnitId : String,

    val playlists: ArrayList<PlaylistsItems>
)
