/*
 * Has the same five mutable fields and default as LandscapeFile, but is a distinct type.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class PortraitFile(
        var size: Int = 0,
        var name: String,
        var lastModified: String,
        var ingestLocation: String,
        var m3u8: String
)
