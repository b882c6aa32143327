/*
 * Holds the formatted date text under en and es, each blank by default.
 */
package com.raltalin.lamusica.model20

data class PodcastFormattedDate(
    val en: String = "",
    val es: String = ""
)
