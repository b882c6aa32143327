/*
 * Titled group of Section entries; every field defaults to an empty value, so it can be built with
 * no arguments.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class Catalog(
    val title: LocalizedText = LocalizedText(),
    val subtitle: LocalizedText = LocalizedText(),
    val img: String = "",
    val items: ArrayList<Section> = ArrayList()
)
