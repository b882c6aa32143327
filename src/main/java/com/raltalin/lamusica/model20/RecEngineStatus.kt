/*
 * Status block with a numeric code and message and api strings; none of them has a default.
 */
package com.raltalin.lamusica.model20

data class RecEngineStatus(
    val code: Int,
    val message: String,
    val api: String
)
