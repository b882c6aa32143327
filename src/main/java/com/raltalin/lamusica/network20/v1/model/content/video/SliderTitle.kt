/*
 * Holds four required slider title strings: en1, es1, en2 and es2.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class SliderTitle(
        val en1: String,
        val es1: String,
        val en2: String,
        val es2: String
)
