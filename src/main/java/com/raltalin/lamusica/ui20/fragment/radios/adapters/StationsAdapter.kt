/*
 * Shows each station's portrait thumbnail as a card in a RecyclerView and turns a tap into
 * playback. The host fills the public stations list, which both getItemCount and onBindViewHolder
 * read. A tap goes to the StationListener given to setListener when one is set. Otherwise it adds
 * a radio section to the analytics extras and asks the hosting MainActivityV2 to play the station.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2

class StationsAdapter(val context: Context?): RecyclerView.Adapter<StationsAdapter.ViewHolder>() {

    private var stationListener: StationListener? = null
    var stations : ArrayList<StationContent> = ArrayList()

    fun setListener(listener: StationListener) {
        stationListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_list_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_list_card, parent, false)

        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val station: StationContent = stations[position]

        val image: String = station.images.thumbnail.portrait

        Glide.with(context!!).load(image)
            .error(Glide.with(context).load(image.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)

        holder.image.setOnClickListener {
            // The listener is read when the tap happens, not at bind time, so a listener set after
            // binding still takes effect.
            val listener = stationListener
            if (listener != null) {
                listener.playStation(station)
            } else {
                // This extra is written only on the fallback path, just before the activity's
                // playStation call.
                AnalyticsManager.eventPropertiesExtras.apply {
                    putString("section", "radio")
                }
                // A context that is not a MainActivityV2 yields null, so the tap does nothing.
                val mainActivity = context as? MainActivityV2
                mainActivity?.playStation(station, false, station.chat.isEnabled)
            }
        }
    }

    override fun getItemCount(): Int {
        return stations.size
    }

}
