/*
 * Builds the radio screen as a vertical list of titled rows, each holding its own horizontal
 * RecyclerView of stations. getItemViewType picks the layout from how many items a row has,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sets the localized title
 * and attaches a fresh layout manager and child adapter on every bind. Rows come from the public
 * stationRows list, which every callback reads directly, so a caller that replaces or changes it
 * must notify the adapter for the screen to update.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.StationRows

import java.util.ArrayList
import java.util.Locale

class StationContentAdapter(val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The two view type values only need to differ from each other.
     */
    companion object {
        private const val TYPE_SINGLE_ITEM = 6
        private const val TYPE_RECYCLER = 2
    }

    var stationRows: ArrayList<StationRows> = ArrayList()

    override fun getItemViewType(position: Int): Int {
        // A row with zero or one item gets the single-card layout; for example a row of 1 uses
        // SingleStationRowAdapter's landscape card, while a row of 3 gets square cards from
        // BaseStationRowAdapter.
        return if (stationRows[position].items.size < 2) {
            TYPE_SINGLE_ITEM
        } else {
            TYPE_RECYCLER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_SINGLE_ITEM) {
            val single = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_item_row_recycler, parent, false)
            SingleItemViewHolder(single)
        } else {
            val recycler = LayoutInflater.from(parent.context)
                .inflate(R.layout.home_row_recycler, parent, false)
            RecyclerViewHolder(recycler)
        }
    }

    override fun getItemCount(): Int {
        return stationRows.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = stationRows[position]
        val lang: String = Locale.getDefault().language
        when (getItemViewType(position)) {
            TYPE_RECYCLER -> {
                (holder as RecyclerViewHolder).let {
                    it.title.text = if (lang == "es") row.title.es else row.title.en
                    val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    // Lets the nested list prefetch three cards ahead when the row itself is about
                    // to come on screen.
                    layoutManager.initialPrefetchItemCount = 3
                    it.title.visibility = View.VISIBLE
                    it.rowContent.layoutManager = layoutManager
                    // The child adapter gets the nested RecyclerView's context, which its click
                    // handler casts to MainActivityV2.
                    it.rowContent.adapter = BaseStationRowAdapter(it.rowContent.context, row.items)
                }
            }
            TYPE_SINGLE_ITEM -> {
                (holder as SingleItemViewHolder).let {
                    it.title.text = if (lang == "es") row.title.es else row.title.en
                    val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    it.title.visibility = View.VISIBLE
                    it.rowContent.layoutManager = layoutManager
                    it.rowContent.adapter = SingleStationRowAdapter(it.rowContent.context, row.items)

                }
            }
        }
    }

    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.row_header)
        val rowContent: RecyclerView = itemView.findViewById(R.id.row_content)
    }

    class SingleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.row_header)
        val rowContent: RecyclerView = itemView.findViewById(R.id.row_content)
    }

}
