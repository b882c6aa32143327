/*
 * Loads the catalog from the catalog API and returns the parsed response on a successful status,
 * or null otherwise.
 */
package com.raltalin.lamusica.network20.v2.repository

import com.raltalin.lamusica.model20.CatalogApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaCatalogApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class CatalogApiRepository {
    private val catalogApi: LamusicaCatalogApi = LamusicaNetworkBuilder.catalogApi

    suspend fun fetchLaMusicaCatalog() : CatalogApiResponse? {
        val response = catalogApi.getCatalog()

        return when (response.isSuccessful) {
            // The !! makes a successful response with an empty body throw instead of returning
            // null.
            true -> response.body()!!
            false -> null
        }
    }
}
