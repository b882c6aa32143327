package com.raltalin.lamusica.ui20.fragment.videos.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells a timeline (a list snapped one video a page) which item shows whole at the top, on every
 * scroll and after every layout; while none shows whole (mid-swipe, an empty list) it tells nothing.
 */
abstract class TimelineScrollListener : RecyclerView.OnScrollListener() {

    /**
     * Gets the adapter position of the item shown whole at the top. It may get the same index many
     * times in a row.
     */
    abstract fun onItemIsFirstVisibleItem(index: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Any layout manager that is not a LinearLayoutManager, or a subclass of it, throws a
        // ClassCastException here.
        val index = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        if (index != RecyclerView.NO_POSITION) onItemIsFirstVisibleItem(index)
    }
}
