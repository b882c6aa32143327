package com.raltalin.lamusica.model20

/**
 * Length in seconds plus its display text; zero and empty when absent.
 */
data class Duration(
    val seconds: Int = 0,
    val formatted: String = ""
)
