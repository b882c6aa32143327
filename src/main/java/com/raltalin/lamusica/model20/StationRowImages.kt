/*
 * Holds an item's square, landscape and portrait image strings, each empty when absent.
 */
package com.raltalin.lamusica.model20

import java.io.Serializable

data class StationRowImages(val square: String = "",  val landscape: String = "",  val portrait: String = ""): Serializable {
}
