package com.raltalin.lamusica.ui20.fragment.offline.podcasts

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a downloaded episode to either side deletes it: the listener gets the swiped row's
 * adapter position.
 */
class SwipeToDeleteEpisodeCallback(private val onDeleteEpisode: OnDeleteEpisode) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onDeleteEpisode.deleteEpisode(viewHolder.adapterPosition)
    }
}
