/*
 * Wraps a success flag and the list of charts returned.
 */
package com.raltalin.lamusica.model20

data class ChartsApiResponse(
    val success: Boolean,
    val items: ArrayList<Chart>
)
