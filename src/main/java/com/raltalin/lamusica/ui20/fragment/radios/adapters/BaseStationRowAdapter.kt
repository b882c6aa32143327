/*
 * Fills a horizontal row of square station cards, one per StationRowContent in the given list, and
 * starts radio playback when a card's image is tapped. onCreateViewHolder inflates item_card_shape
 * into a ViewHolder, onBindViewHolder loads the item's square image with Glide and wires the
 * click, and getItemCount keeps the row as long as rowItems. The click handler casts context to
 * MainActivityV2, so the adapter must be built with that activity as its context or a tap throws.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.StationRowContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType

import java.util.ArrayList
import java.util.Locale

class BaseStationRowAdapter(val context: Context, private val rowItems: ArrayList<StationRowContent>) : RecyclerView.Adapter<BaseStationRowAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_card_shape, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rowItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rowItems[position]
        val lang = Locale.getDefault().language
        // The title follows the device language: Spanish text when the default locale's language
        // is "es", English for every other language; both title and images must be non-null or
        // binding throws.
        holder.title.text = if (lang == "es")
            item.title!!.es
        else
            item.title!!.en
        // The title text is filled in but the view is then hidden, so each card shows only its
        // image.
        holder.title.visibility = View.GONE
        val square = item.images!!.square
        Glide.with(context)
                .load(square)
                .error(Glide.with(context).load(square.replace("https://", "http://")))
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.image)
        holder.image.setOnClickListener {
            (context as MainActivityV2).playFromMediaId(
                item.itemId,
                Bundle().apply {
                    putString("com.raltalin.lamusica.MEDIA_ID", item.itemId)
                    putString("com.raltalin.lamusica.MEDIA_TYPE", item.type)
                    putString("com.raltalin.lamusica.MEDIA_PARENT_ID","")
                    putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                },
                true, SourceType.RADIO
            )
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_image)
        val title: TextView = itemView.findViewById(R.id.item_title)
    }

}
