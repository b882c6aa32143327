/*
 * Groups a content item's image variants, nested image objects plus one plain string per aspect,
 * each with an empty default.
 */
package com.raltalin.lamusica.model20

data class ItemImages(
    val transparent: TransparentImages = TransparentImages("", ""),
    val logo: ContentLogo = ContentLogo(),
    val thumbnail: Thumbnail = Thumbnail(),
    val detail: Detail = Detail(),
    val widescreen: String = "",
    val portrait: String = "",
    val square: String = "",
    val landscape: String = ""
)
