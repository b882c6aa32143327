/*
 * Holds image links in three shapes plus a thumbnail, each empty by default.
 */
package com.raltalin.lamusica.model20

data class ContentImages(val square: String = "", val wide: String = "",
 val long: String = "", val thumbnail: Thumbnail = Thumbnail())
