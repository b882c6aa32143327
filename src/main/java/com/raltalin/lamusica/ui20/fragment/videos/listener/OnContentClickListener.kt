/*
 * Callbacks for clicks on a Content item, with separate moment, show and video variants.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

import com.raltalin.lamusica.model20.Content

interface OnContentClickListener {
    fun onMomentClick(content: Content)
    fun onShowClick(content: Content)
    fun onVideoClick(content: Content)
}
