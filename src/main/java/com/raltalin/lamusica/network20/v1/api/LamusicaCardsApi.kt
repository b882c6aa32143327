/*
 * Declares Retrofit calls for location-based homepage cards, livestreams, a user's favorites and
 * the location list, each returning the raw Response so callers check success and body themselves.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.CardsApiResponse
import com.raltalin.lamusica.network20.v1.model.FavoriteItemRow
import com.raltalin.lamusica.network20.v1.model.LocationApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaCardsApi {
    /**
     * Each Boolean flag is sent as its own query parameter, e.g. livestream=true&podcast=false, so
     * all seven must be supplied on every call; the leading slash makes the path resolve from the
     * host root.
     */
    @GET("/locations/{id}")
    suspend fun getHomepageData(
            @Path("id")
            id: String?,
            @Query("livestream")
            liveStream: Boolean,
            @Query("podcast")
            podcast: Boolean,
            @Query("animatedHome")
            animatedHome: Boolean,
            @Query("fallback")
            fallback: Boolean,
            @Query("webLink")
            webLink: Boolean,
            @Query("floating_logos")
            floating_logos: Boolean,
            @Query("parallaxAds")
            parallaxAds: Boolean
    ): Response<CardsApiResponse>

    @GET("/locations/{id}/livestreams")
    suspend fun getLivestreams(
            @Path("id")
            id: String?
    ): Response<CardsApiResponse>

    @GET("/favorites/{userId}")
    suspend fun getFavoritesData(
            @Path("userId")
            userId: String?
    ): Response<FavoriteItemRow>

    @GET("/locations")
    suspend fun getLocation(): Response<LocationApiResponse>
}
