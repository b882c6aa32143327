/*
 * A ContentBase that also holds a list of PlaylistContent, empty by default.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class CategoryPlaylists(
    val items: ArrayList<PlaylistContent> = ArrayList()
) : ContentBase()
