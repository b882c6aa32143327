/*
 * Loads the home screen's rows for a location and publishes them through two LiveData fields.
 * getCurrentLiveStreams fetches the current livestreams, stores them in liveNow, and wraps them in
 * a synthetic "live_now" row. It then calls loadLocationContent, which fetches the location's rows
 * in a second coroutine and puts the live row first. Rows of type "recommendation" are then filled
 * from a per-user recommendation call or removed. The helpers change the location's row list in
 * place. Both launches run in viewModelScope, so the LiveData fields are set directly.
 */
package com.raltalin.lamusica.ui20.fragment.home

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelSuperProperties
import com.raltalin.lamusica.model20.HomepageRows
import com.raltalin.lamusica.model20.Images
import com.raltalin.lamusica.model20.LivestreamContent
import com.raltalin.lamusica.model20.LocalizedText
import com.raltalin.lamusica.network20.v2.repository.LivestreamApiRepository
import com.raltalin.lamusica.network20.v2.repository.LocationApiRepository
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val livestreamApiRepository: LivestreamApiRepository = LivestreamApiRepository()
    private val locationApiRepository: LocationApiRepository = LocationApiRepository()
    val liveNow: MutableLiveData<ArrayList<LivestreamContent>> = MutableLiveData()
    var homepageRows: MutableLiveData<ArrayList<HomepageRows>> = MutableLiveData()
    private val RECOMMENDATION_KEY = "recommendation"

    fun getCurrentLiveStreams(context: Context, dmaId: String, userId: String) {
        viewModelScope.launch {
            val response = livestreamApiRepository.getCurrentLiveStreams(dmaId)
            if (response != null) {
                liveNow.value = response.items
            } else {
                liveNow.value = arrayListOf<LivestreamContent>()
            }


            // liveNow.value was set just above in the same coroutine, so the `!!` holds; a null
            // livestream response gives this row an empty list.
            val liveNowRow = HomepageRows(
                LocalizedText(),
                "live_now",
                "",
                arrayListOf(),
                Images(),
                "",
                null,
                liveNow.value!!
            )
            // Location loading starts only after the live row exists, because that row is inserted
            // into the location's rows.
            loadLocationContent(context, userId, dmaId, liveNowRow)

        }
    }

    private fun loadLocationContent(
        context: Context,
        userId: String,
        locationId: String,
        liveNowRow: HomepageRows
    ) {
        viewModelScope.launch {
            val response = locationApiRepository.fetchHomepageData(locationId)

            // When the response is null or has no items, homepageRows is left unchanged and the
            // live row is never published.
            if (response != null && response.items.isNotEmpty()) {
                // Only the first location returned is used.
                val locations = response.items[0]
                AnalyticsManager.registerSuperProperties(
                    mapOf(
                        MixPanelSuperProperties.locationId to locations.id,
                        MixPanelSuperProperties.locationName to locations.title.en
                    )
                )
                val rows = locations.rows
                // The live row goes in at index 0, so it is always the first row of what is
                // published.
                rows.add(0, liveNowRow)

                // These are the same objects held in rows, so the helpers can find them with
                // indexOf and remove.
                val rowsToRecommend = rows.filter { it.type == RECOMMENDATION_KEY }

                // There are three outcomes: without recommendation rows the list is published as
                // is; with an empty userId those rows are dropped; otherwise they are filled from
                // the recommendation call.
                homepageRows.value = if (rowsToRecommend.isNotEmpty()) {
                    if (userId.isNotEmpty()) {
                        buildRecommendedRows(userId, rowsToRecommend, rows)
                    } else {
                        removeRecommendedRows(rowsToRecommend, rows)
                    }
                } else {
                    rows
                }
            }

        }
    }

    private suspend fun buildRecommendedRows(
        userId: String,
        rowsToRecommend: List<HomepageRows>,
        rows: ArrayList<HomepageRows>
    ): ArrayList<HomepageRows> {
        // Duplicate types are requested once. For example, rows typed "artists", "artists" and
        // "songs" give "artists,songs".
        val recommendationTypes =
            rowsToRecommend.map { it.recommendationType }.distinct().joinToString(",")

        val response =
            locationApiRepository.fetchRecommendData(userId, recommendationTypes)

        if (response != null && response.items.isNotEmpty()) {
            // Each row takes the items of the first recommendation whose type matches its own. A
            // row with no match, or a match with null items, is removed from rows.
            rowsToRecommend.forEach { rowToBuild ->
                val recommendation =
                    response.items.firstOrNull { it.type == rowToBuild.recommendationType }
                recommendation?.items?.let { rows[rows.indexOf(rowToBuild)].items = it }
                    ?: run {
                        rows.remove(rowToBuild)
                    }

            }
        } else {
            // A failed or empty recommendation response removes every recommendation row instead
            // of showing them unfilled.
            removeRecommendedRows(rowsToRecommend, rows)
        }

        return rows
    }

    /**
     * Removes each given row from rows in place and returns that same list.
     */
    private fun removeRecommendedRows(
        rowsToRecommend: List<HomepageRows>,
        rows: ArrayList<HomepageRows>
    ): ArrayList<HomepageRows> {
        rowsToRecommend.forEach { rowToBuild ->
            rows.remove(rowToBuild)
        }

        return rows
    }

}
