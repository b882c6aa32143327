/*
 * Holds a video title in English and Spanish, both read-only.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class VideoTitle(val en: String, val es: String)
