/*
 * Single-method callback that receives an integer scroll position.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast

interface OnPaginationListener {
    fun onScrollTo(position: Int)
}
