/*
 * Groups homepage content items under a single recommendation type string.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class RecommendTypeContent(
    val type: String,
    val items: ArrayList<HomepageContent>
)
