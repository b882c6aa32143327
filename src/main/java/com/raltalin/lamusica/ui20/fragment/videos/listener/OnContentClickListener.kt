package com.raltalin.lamusica.ui20.fragment.videos.listener

import com.raltalin.lamusica.model20.Content

interface OnContentClickListener {
    /**
     * content is nullable, so implementations must handle a missing item.
     */
    fun onMomentClick(content: Content?)
    fun onShowClick(content: Content?)
    fun onVideoClick(content: Content?)
}
