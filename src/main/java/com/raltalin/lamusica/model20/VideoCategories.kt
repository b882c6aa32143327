package com.raltalin.lamusica.model20

import java.util.ArrayList

/**
 * API Layers Video
 * Categorías de video
 */
data class VideoCategories(
    val primary: String = "",
    val secondary: ArrayList<String> = arrayListOf()
)
