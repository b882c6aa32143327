/*
 * Legal-page links for app config, with Gson mapping snake_case JSON keys onto the properties.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and absent keys keep their
 * defaults.
 */
data class ConfigPages (
    @SerializedName( "terms_conditions")
    val termsConditions: String = "https://www.exampleradio.example/termsofuse",
    @SerializedName("dmca_compliance")
    val dmcaCompliance: String = "https://www.exampleradio.example/dmca",
    @SerializedName("privacy_policy")
    val privacyPolicy: String = "https://www.exampleradio.example/privacypolicy",
    @SerializedName("ccpa_link")
    val ccpaLink: String = "https://www-dev.exampleradio.example/privacy"
)
