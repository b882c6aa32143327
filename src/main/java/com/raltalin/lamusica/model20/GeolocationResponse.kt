package com.raltalin.lamusica.model20

/**
 * The IP geolocation service's own JSON names (camelCase countryCode). A failed lookup carries
 * only query, so the other fields keep their defaults.
 */
data class GeolocationResponse(
    val query: String = "",
    val country: String = "",
    val countryCode: String = "",
    val city: String = "",
    val region: String = "",
    val zip: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0
)
