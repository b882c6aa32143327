/*
 * Groups IP, user agent and language strings, each empty by default.
 */
package com.raltalin.lamusica.model20

data class Meta(
    val ip: String = "",
    val userAgent: String = "",
    val language: String = ""
)
