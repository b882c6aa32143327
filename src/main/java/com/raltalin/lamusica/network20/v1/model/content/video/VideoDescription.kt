/*
 * Holds two description strings, en and es, as immutable values.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class VideoDescription(

    val en: String,
    val es: String
)
