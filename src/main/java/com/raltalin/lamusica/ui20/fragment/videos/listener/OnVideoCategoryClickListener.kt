/*
 * A single callback that receives the clicked CategoryContent.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

import com.raltalin.lamusica.model20.CategoryContent

interface OnVideoCategoryClickListener {
    fun onCategoryClick(categoryContent: CategoryContent)
}
