package com.raltalin.lamusica.ui20.fragment.notifications.messages

import android.content.Context

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a message to either side deletes it: the listener gets the swiped row's adapter position.
 */
class SwipeToDeleteMessageCallback(val context: Context, private val onDeleteMessage: OnDeleteMessage) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onDeleteMessage.deleteMessage(viewHolder.adapterPosition)
    }

}
