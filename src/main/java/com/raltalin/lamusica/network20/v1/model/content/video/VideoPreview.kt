/*
 * Holds a video preview's m3u8 string in one read-only property.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class VideoPreview(val m3u8: String)
