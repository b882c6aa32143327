/*
 * Bundles a station's radio URL, timezone, Int offset and string-keyed lists of schedule entries.
 */
package com.raltalin.lamusica.network20.v1.model.content.radio

data class Programming (
	val radioURL: String,
	val station: String,
	val timezone: String,
	val offset: Int,
	val times: Map<String,ArrayList<RadioSchedule>>
)
