/*
 * Exposes the cards API from LamusicaNetworkBuilder for locations, homepage data, livestreams and
 * favorites. Each suspend fetch returns the body on a 2xx status and null otherwise. Three of them
 * also have CompletableFuture wrappers, launched in GlobalScope, for callers that cannot suspend.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaCardsApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.CardsApiResponse
import com.raltalin.lamusica.network20.v1.model.FavoriteItemRow
import com.raltalin.lamusica.network20.v1.model.LocationApiResponse
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import retrofit2.Response

class CardsApiRepository {

    private val cardsApi: LamusicaCardsApi = LamusicaNetworkBuilder.cardsApi

    /**
     * Reads the builder's remoteConfigResponse on every construction, after cardsApi has been
     * assigned, so creating the repository depends on that property being readable.
     */
    init {
        print("configTest : ${LamusicaNetworkBuilder.remoteConfigResponse.title} \n")
    }

    fun getCardsApi() : LamusicaCardsApi {
        return cardsApi
    }

    fun callFetchAvailableLocationFunction(): CompletableFuture<LocationApiResponse?> =
        GlobalScope.future { fetchAvailableLocation() }

    /**
     * Forwards the eight flags unchanged and in the same order to fetchHomepageData. Here id is
     * non-null, although fetchHomepageData also accepts null.
     */
    fun callHomepageDataFunction(
        id: String,
        liveStream: Boolean,
        podcast: Boolean,
        animatedHome: Boolean,
        fallback: Boolean,
        webLink: Boolean,
        floating_logos: Boolean,
        parallaxAds: Boolean
    ): CompletableFuture<CardsApiResponse?> =
        GlobalScope.future { fetchHomepageData(
            id, liveStream, podcast, animatedHome,
            fallback, webLink, floating_logos, parallaxAds
        ) }

    fun callfetchFavoritesDataFunction(userId: String): CompletableFuture<FavoriteItemRow?> =
        GlobalScope.future { fetchFavoritesData(userId) }

    /**
     * The !! makes a 2xx response without a body throw NullPointerException instead of returning
     * null, unlike AdsRepository. The same holds for every fetch method below.
     */
    suspend fun fetchAvailableLocation(): LocationApiResponse? {
        val response: Response<LocationApiResponse> = cardsApi.getLocation()
        if (response.isSuccessful) {
            return response.body()!!
        } else {
            return null
        }
    }

    suspend fun fetchHomepageData(
        id: String?,
        liveStream: Boolean,
        podcast: Boolean,
        animatedHome: Boolean,
        fallback: Boolean,
        webLink: Boolean,
        floating_logos: Boolean,
        parallaxAds: Boolean
    ): CardsApiResponse? {
        val response: Response<CardsApiResponse> = cardsApi.getHomepageData(
            id, liveStream, podcast, animatedHome,
            fallback, webLink, floating_logos, parallaxAds
        )
        if (response.isSuccessful) {
            return response.body()!!
        } else {
            return null
        }
    }

    /**
     * Has no CompletableFuture wrapper in this class, so it can only be called from a coroutine.
     */
    suspend fun fetchLivestreams(id: String?): CardsApiResponse? {
        val response: Response<CardsApiResponse> = cardsApi.getLivestreams(id)
        if (response.isSuccessful) {
            return response.body()!!
        } else {
            return null
        }
    }

    suspend fun fetchFavoritesData(userId: String?): FavoriteItemRow? {
        val response: Response<FavoriteItemRow> = cardsApi.getFavoritesData(userId)
        if (response.isSuccessful) {
            return response.body()!!
        } else {
            return null
        }
    }
}
