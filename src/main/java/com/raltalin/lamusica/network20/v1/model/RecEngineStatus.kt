/*
 * Carries a numeric code, a message and an api string.
 */
package com.raltalin.lamusica.network20.v1.model

data class RecEngineStatus(
    val code: Int,
    val message: String,
    val api: String
)
