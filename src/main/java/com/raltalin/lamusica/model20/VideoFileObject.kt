/*
 * Holds one video's m3u8 string, which is mutable and starts empty.
 */
package com.raltalin.lamusica.model20

data class VideoFileObject(
    var m3u8: String = ""
)
