/*
 * Two image strings, widescreen and portrait, both empty unless set.
 */
package com.raltalin.lamusica.model20

data class CategoryImages(
    val widescreen: String = "",
    val portrait: String = ""
)
