/*
 * RecyclerView holder base whose subclasses fill their view from one item through bind.
 */
package com.raltalin.lamusica.base20

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // Abstract methods
    abstract fun bind(item:T,position:Int)


}
