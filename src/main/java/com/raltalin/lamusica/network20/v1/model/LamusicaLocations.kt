/*
 * Region record with centre coordinates and a radius. Gson maps the JSON key _id onto id.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class LamusicaLocations(
    @SerializedName("_id") val id: String,
   val regionName: String,
  val lat: Double,
    val long: Double,
    val radius: Double,
   val updatedAt: String
)
