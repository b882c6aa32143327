/*
 * Shows radio stations in a RecyclerView. Each row gets the station's English title and its logo,
 * loaded through Glide. A tap on the row's animation view is handed back to the owning
 * RadiosFragment.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.ui20.fragment.radios.RadiosFragment

class RadioStationsAdapter(val context: Context?,
                           private val radiosFragment: RadiosFragment
): RecyclerView.Adapter<RadioStationsAdapter.ViewHolder>() {

    /**
     * getItemCount and onBindViewHolder both read this list. Whoever fills or replaces it must
     * tell the adapter to refresh, because assigning it does not.
     */
    var stations: ArrayList<StationContent> = arrayListOf()

    /**
     * Looks up the three row views once per inflated row, so binding does not search the layout
     * again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val stationPageIcon: ImageView = itemView.findViewById(R.id.radio_brand_page_icon)
        val stationPageLabel: TextView = itemView.findViewById(R.id.radio_brand_page_label)
        val radioAnimation: LottieAnimationView = itemView.findViewById(R.id.radio_loading)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_radio_station, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewModel = stations[position]
        holder.stationPageLabel.text = itemViewModel.title.en

        val url = itemViewModel.images.logo.url

        // Needs a non-null context, or binding throws. DATA keeps the downloaded logo bytes on
        // disk, and dontAnimate shows the logo without a fade.
        Glide.with(context!!)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontAnimate()
            .into(holder.stationPageIcon)

        // The listener passes no position or station, so every row makes the same playStation
        // call.
        holder.radioAnimation.setOnClickListener {
            radiosFragment.playStation()
        }
    }

    override fun getItemCount(): Int {
        return stations.size
    }

}
