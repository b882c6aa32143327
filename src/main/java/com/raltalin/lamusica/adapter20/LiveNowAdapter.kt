/*
 * Shows livestreams as image tiles in a RecyclerView and starts playback when one is tapped. Each
 * bind loads the portrait thumbnail with Glide, and a tap passes the item's id and type in a
 * Bundle to MainActivityV2.playFromMediaId, together with the adapter's source.
 */
package com.raltalin.lamusica.adapter20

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
import com.raltalin.lamusica.model20.LivestreamContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType

class LiveNowAdapter(val context: Context, val source: SourceType) : RecyclerView.Adapter<LiveNowAdapter.ViewHolder>() {
    /**
     * Read by getItemCount and onBindViewHolder; a replaced or changed list shows on screen only
     * after the adapter is notified.
     */
    var livestreams: ArrayList<LivestreamContent> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.livestream_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = livestreams.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val livestream = livestreams[position]
        val mediaId = livestream.id
        val imageUrl = livestream.images.thumbnail.portrait
        Glide.with(context)
                .load(imageUrl)
                .error(Glide.with(context).load(imageUrl.replace("https://", "http://")))
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.image)
        holder.image.setOnClickListener {
            // Taps do nothing when the adapter was built with any other Context.
            val activity = context as? MainActivityV2
            activity?.let {
                val bundle = Bundle()
                bundle.putString("com.raltalin.lamusica.MEDIA_ID",mediaId)
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE",livestream.type)
                bundle.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                activity.playFromMediaId(mediaId, bundle, true, source)
            }
        }
    }
}
