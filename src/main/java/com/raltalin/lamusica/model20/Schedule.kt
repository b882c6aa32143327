/*
 * One schedule slot, with integer from and to bounds and display fields for the radio.
 */
package com.raltalin.lamusica.model20

data class Schedule (
    val from: Int = 0,
    val to: Int = 0,
    val radio_name: String = "",
    val live_img_url: String = "",
    val card: String = ""
)
