/*
 * Binds a list of podcasts to image cards in a RecyclerView, loading each portrait thumbnail with
 * Glide and opening that podcast's screen when it is tapped. The podcasts list is replaced from
 * outside, and the setter sends no change notice, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.ads.AdsManager

class PodcastsItemsAdapter(val context: Context) : RecyclerView.Adapter<PodcastsItemsAdapter.ViewHolder>(){
    var podcasts = ArrayList<PodcastContent>()

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_list_image)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val adapterLayout = layoutInflater.inflate(R.layout.item_list_card, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun getItemCount() = podcasts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = podcasts[position]

        val id = item.id
        val type = item.type
        val url = item.images.thumbnail.portrait

        Glide.with(context)
            .load(url)
            .error(Glide.with(context).load(url.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)

        holder.image.setOnClickListener {
            // The click does nothing when the context is not a MainActivityV2.
            val mainActivity = context as? MainActivityV2
            // The item's ad settings are applied before the podcast screen is opened, so they are
            // already set when that screen is shown.
            if (mainActivity != null) {
                AdsManager.setAdvertisementSettings(item.advertisementSettings)
               mainActivity.showSinglePodcastFragment(id , item)
            }

        }
    }

}
