/*
 * Reports a favorite toggle's result; both handlers default to no-ops.
 */
package com.raltalin.lamusica.util20.favorites

interface FavoriteCallback {
    fun onComplete(isFavorite: Boolean) {}
    fun onFailure() {}
}
