/*
 * Fills a row with one wide card per StationRowContent, loading each item's landscape image and
 * starting radio playback when the image is tapped. It follows the square-card row but has no
 * title view, and it likewise casts context to MainActivityV2 on click, so it must be given that
 * activity as its context.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.StationRowContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType

import java.util.ArrayList

class SingleStationRowAdapter(val context: Context, private val rowItems: ArrayList<StationRowContent>) : RecyclerView.Adapter<SingleStationRowAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_single_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rowItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rowItems[position]
        val landscape = item.images!!.landscape
        // If the https load fails, the error request retries the same address over http; the
        // placeholder shows until an image arrives, and DATA caching keeps the downloaded source
        // data on disk.
        Glide.with(context)
            .load(landscape)
            .error(Glide.with(context).load(landscape.replace("https://", "http://")))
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
    }

}
