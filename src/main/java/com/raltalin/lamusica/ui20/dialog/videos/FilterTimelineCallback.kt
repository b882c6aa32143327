package com.raltalin.lamusica.ui20.dialog.videos

import com.raltalin.lamusica.model20.CategoryContent

/** What the timeline's filter dialog tells its screen (VideosFragment). */
interface FilterTimelineCallback {
    /** The category the user picked. */
    fun onCategorySelected(categoryContent: CategoryContent?)

    /** The dialog closed; isPreviousVolumeUnmuted is what the screen handed it when it opened. */
    fun onFilterDismissed(isPreviousVolumeUnmuted: Boolean)
}
