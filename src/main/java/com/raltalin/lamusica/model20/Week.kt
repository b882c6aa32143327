/*
 * Describes a week by start and end strings, number and year, defaulting to empty or zero.
 */
package com.raltalin.lamusica.model20

data class Week(
    val start: String = "",
    val end: String = "",
    val number: Int = 0,
    val year: Int = 0
)
