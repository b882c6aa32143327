/*
 * Response model that maps the JSON key "gateway" onto one companion ad object.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName
import com.raltalin.lamusica.network20.v1.model.content.ads.CompanionAdObject

data class CompanionAdsResponse(
    @SerializedName("gateway") val companionAdObject: CompanionAdObject
)
