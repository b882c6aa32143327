/*
 * Pairs a success flag with a single HomeItems row as its payload.
 */
package com.raltalin.lamusica.network20.v1.model

data class FavoriteItemRow(
    val success: Boolean,
    val data: HomeItems
)
