/*
 * Wraps the single primary category string that Video holds as categories.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class VideoCategories(
    val primary: String
)
