/*
 * Wraps an id string read from a JSON object's key $oid.
 */
package com.raltalin.lamusica.network20.v1.model.content

import com.google.gson.annotations.SerializedName

data class _id (
    @SerializedName("\$oid")
    val oid: String
)
