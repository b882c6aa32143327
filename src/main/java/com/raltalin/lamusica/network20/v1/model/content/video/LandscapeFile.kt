/*
 * Mutable video file record, where size is the only field with a default of 0.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class LandscapeFile (
		var size: Int = 0,
		var name: String,
		var lastModified: String,
		var ingestLocation: String,
		var m3u8: String
)
