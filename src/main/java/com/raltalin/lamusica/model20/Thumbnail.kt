/*
 * Pairs two image strings, widescreen and portrait, each empty when unset.
 */
package com.raltalin.lamusica.model20

data class Thumbnail(
    val widescreen: String = "",
    val portrait: String = ""
)
