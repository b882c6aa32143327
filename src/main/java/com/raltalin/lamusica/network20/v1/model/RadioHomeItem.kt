/*
 * Describes one radio home item with its size, image, target URL and English and Spanish titles.
 */
package com.raltalin.lamusica.network20.v1.model

data class RadioHomeItem(
    val width: Int,
    val height: Int,
    val id: String,
    val type: String,
    val img: String,
    val titleEnglish: String,
    val titleSpanish: String,
    val subtitleEnglish: String,
    val subtitleSpanish: String,
    val url: String
)
