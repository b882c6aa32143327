/*
 * One home entry: id, type, image, link, and paired English and Spanish title and subtitle text.
 */
package com.raltalin.lamusica.network20.v1.model

data class HomeGenericItem(
    val id: String,
    val type: String,
    val img: String,
    val titleEnglish: String,
    val titleSpanish: String,
    val subtitleEnglish: String,
    val subtitleSpanish: String,
    val url: String
)
