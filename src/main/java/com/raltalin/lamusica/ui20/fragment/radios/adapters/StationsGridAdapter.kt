/*
 * Shows station logos in a grid of circular outlines that also show preview and playback state,
 * and reports taps as preview requests. The host sets stations, previewStationId, currentStationId
 * and playingStation, and onBindViewHolder reads them to pick each border colour and whether the
 * Lottie indicator shows and runs. No notify call appears here, so a changed field shows only on
 * rows that are bound again. A tap never starts playback here; it only calls previewStation on the
 * listener given to setListener.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.StationContent

import de.hdodenhof.circleimageview.CircleImageView

class StationsGridAdapter(val context: Context?): RecyclerView.Adapter<StationsGridAdapter.ViewHolder>() {

    private var previewStationListener: PreviewStationListener? = null
    var stations : ArrayList<StationContent> = ArrayList()
    /**
     * This is compared with each station's id at bind time; a match gives the gray border.
     */
    var previewStationId: String = ""
    var currentStationId: String = ""
    /**
     * This is true while the current station plays. It drives both the indicator's visibility on
     * the current row and whether every row's animation runs or pauses.
     */
    var playingStation: Boolean = false

    fun setListener(listener: PreviewStationListener) {
        previewStationListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_list_image)
        val imageOutline: CircleImageView = itemView.findViewById(R.id.item_list_image_outline)
        val playingAnimation: LottieAnimationView = itemView.findViewById(R.id.playing_animation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.station_item, parent, false)

        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val station: StationContent = stations[position]

        val image: String = station.images.transparent.logo

        // The preview check comes first, so a station that is both the preview and the current one
        // gets gray, not red. If context is null, all three assignments are skipped and a recycled
        // holder keeps its previous border colour.
        context?.apply {
            if (station.id == previewStationId) {
                holder.imageOutline.borderColor = this.getColor(R.color.lamusica_gray)
            } else if (station.id == currentStationId) {
                holder.imageOutline.borderColor = this.getColor(R.color.lamusica_red)
            } else {
                holder.imageOutline.borderColor = this.getColor(R.color.lamusica_white)
            }
        }
        // The indicator is visible only when the row is the current station and playback is on.
        // Every other row is set to GONE, which clears state left by recycling.
        if (station.id == currentStationId && playingStation) {
            holder.playingAnimation.visibility = View.VISIBLE
        } else {
            holder.playingAnimation.visibility = View.GONE
        }
        // Play or pause runs on every row, whatever its visibility, so the hidden animations
        // follow playingStation too.
        if (playingStation) {
            holder.playingAnimation.playAnimation()
        } else {
            holder.playingAnimation.pauseAnimation()
        }

        // This uses the same https load with an http retry on failure as the card adapter, but
        // with the transparent logo URL.
        Glide.with(context!!).load(image)
            .error(Glide.with(context).load(image.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)

        holder.image.setOnClickListener {
            // With no listener set, the tap does nothing.
            previewStationListener?.previewStation(station)
        }
    }

    override fun getItemCount(): Int {
        return stations.size
    }
}
