/*
 * Builds the videos screen as a vertical list of SectionRow rows, each a header plus a nested
 * RecyclerView holding that row's Content items. A row's view type comes only from its position
 * and decides which nested adapter and layout are built: MomentsAdapter in a horizontal strip,
 * ShowsAdaper in a two-column grid, or VideoAdapter in a horizontal strip. All of them share one
 * OnContentClickListener, so taps on any nested card reach the same handler.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.SectionRow
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnContentClickListener

import java.util.ArrayList

/**
 * View types returned by getItemViewType and switched on in onCreateViewHolder.
 */
private const val TYPE_VIDEO = 0
private const val TYPE_MOMENT = 1
private const val TYPE_SHOW = 2
private const val MOMENT = "moment"
private const val SHOW = "show"
private const val VIDEO = "video"

class VideosSectionsAdapter(
    val context: Context,
    val onContentClickListener: OnContentClickListener
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * One entry per section row; assigning a new list does not refresh rows already shown.
     */
    var rows: ArrayList<SectionRow> = ArrayList()

    /**
     * All three branches inflate video_row_recycler, so the types differ only in the holder
     * subclass and therefore in the nested adapter it builds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_MOMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.video_row_recycler, parent, false)

                MomentViewHolder(view)
            }
            TYPE_SHOW -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.video_row_recycler, parent, false)
                ShowViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.video_row_recycler, parent, false)
                VideoViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is MomentViewHolder -> holder.bind(
                rows[position],
                position
            )

            is ShowViewHolder -> holder.bind(
                rows[position],
                position
            )

            is VideoViewHolder -> holder.bind(
                rows[position],
                position
            )
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * The type depends on position, not on row content. With four rows, positions 0, 1, 2 and 3
     * become moment, video, show and video, and every position from 3 on is a video row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_MOMENT
            2 -> TYPE_SHOW
            else -> TYPE_VIDEO
        }
    }

    inner class MomentViewHolder(itemView: View) : BaseViewHolder<SectionRow>(itemView) {
        override fun bind(item: SectionRow, position: Int) {

            itemView.findViewById<TextView>(R.id.row_header).text = item.title.en

            // A new nested adapter and layout manager are created on every bind, so a recycled row
            // loses its previous scroll position. The items are set before the adapter is
            // attached, so the first layout already has them.
            itemView.findViewById<RecyclerView>(R.id.row_content).apply {
                val adapter = MomentsAdapter(this@VideosSectionsAdapter.context, onContentClickListener).also { adapter ->
                    adapter.items = item.items
                }
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                this.adapter = adapter
            }
        }
    }

    inner class ShowViewHolder(itemView: View) : BaseViewHolder<SectionRow>(itemView) {
        override fun bind(item: SectionRow, position: Int) {

            itemView.findViewById<TextView>(R.id.row_header).text = item.title.en

            itemView.findViewById<RecyclerView>(R.id.row_content).apply {
                val adaper = ShowsAdaper(
                    this@VideosSectionsAdapter.context,
                    onContentClickListener
                )
                adaper.items = item.items
                // Two-column grid: inside the outer vertical list, show cards are laid out in rows
                // of two instead of scrolling sideways.
                layoutManager = GridLayoutManager(context, 2)
                adapter = adaper
            }
        }
    }

    inner class VideoViewHolder(itemView: View) : BaseViewHolder<SectionRow>(itemView) {
        override fun bind(item: SectionRow, position: Int) {

            itemView.findViewById<TextView>(R.id.row_header).text = item.title.en

            // Same per-bind rebuild as the moment row, with VideoAdapter's landscape cards in a
            // horizontal strip.
            itemView.findViewById<RecyclerView>(R.id.row_content).apply {
                val adapter = VideoAdapter(this@VideosSectionsAdapter.context, onContentClickListener).also { adapter ->
                    adapter.items = item.items
                }
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                this.adapter = adapter
            }
        }
    }
}
