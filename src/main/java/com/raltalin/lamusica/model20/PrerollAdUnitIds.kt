/*
 * Holds one ad unit id string for android, empty by default.
 */
package com.raltalin.lamusica.model20

data class PrerollAdUnitIds(
	val android: String = ""
)
