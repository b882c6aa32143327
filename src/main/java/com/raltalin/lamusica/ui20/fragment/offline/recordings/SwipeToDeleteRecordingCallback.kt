package com.raltalin.lamusica.ui20.fragment.offline.recordings

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a recording to either side deletes it: the listener gets the swiped row's adapter
 * position.
 */
class SwipeToDeleteRecordingCallback(private val onDeleteRecording: OnDeleteRecording) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onDeleteRecording.deleteRecording(viewHolder.adapterPosition)
    }
}
