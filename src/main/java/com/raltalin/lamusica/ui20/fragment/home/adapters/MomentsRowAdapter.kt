/*
 * Binds a row of portrait cards from homepage content, showing one image per item with no title. A
 * tap on the image starts playback through the hosting activity. onCreateViewHolder inflates
 * item_moments_card. onBindViewHolder loads item.images.portrait and wires the click for each
 * entry of the constructor's list.
 */
package com.raltalin.lamusica.ui20.fragment.home.adapters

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
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType

class MomentsRowAdapter(
    val context: Context,
    private val rowItems: ArrayList<HomepageContent>
) : RecyclerView.Adapter<MomentsRowAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_moments_card, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rowItems[position]
        val imageSrc = item.images.portrait
        Glide.with(context)
            .load(imageSrc)
            .error(
                Glide.with(context)
                    .load(imageSrc.replace("https://", "http://"))
            )
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)
        // The click needs the context to be MainActivityV2, or the cast throws ClassCastException.
        // The bundle keys and SourceType.HOME match those sent by the other home row adapters.
        holder.image.setOnClickListener {
            val v = (context as MainActivityV2)

            val extras = Bundle()
            extras.putString(
                "com.raltalin.lamusica.MEDIA_ID",
                item.contentId
            )
            extras.putString(
                "com.raltalin.lamusica.MEDIA_TYPE",
                item.type
            )
            extras.putString(
                "com.raltalin.lamusica.MEDIA_PARENT_ID",
                item.parentId
            )
            extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
            v.playFromMediaId(
                item.contentId,
                extras,
                true,
                SourceType.HOME)
        }
    }

    override fun getItemCount(): Int {
        return rowItems.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_image)
    }
}
