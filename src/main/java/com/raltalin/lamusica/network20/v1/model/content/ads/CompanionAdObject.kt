/*
 * Immutable holder of a companion ad's advertiser, banner and media strings.
 */
package com.raltalin.lamusica.network20.v1.model.content.ads

data class CompanionAdObject(
    val advertiserName: String,
    val bannerAsset: String,
    val bannerHref: String,
    val mediaUrl:  String,
    val mediaFormat: String

)
