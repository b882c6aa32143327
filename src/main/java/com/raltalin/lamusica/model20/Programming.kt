/*
 * Programming schedule with a timezone name, an integer offset and a Times value, all of which
 * have defaults.
 */
package com.raltalin.lamusica.model20

data class Programming(
    val timezone: String = "",
    val offset: Int = 0,
    val times: Times = Times()
)
