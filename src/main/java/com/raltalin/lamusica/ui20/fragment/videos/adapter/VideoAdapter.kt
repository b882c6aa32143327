/*
 * Shows the same kind of image-card list as ShowsAdaper, but with landscape images, the
 * item_video_card layout, and taps sent to onVideoClick. The holder class reuses the name
 * ShowViewHolder but is a separate inner class of this adapter. So the is-check in
 * onBindViewHolder matches only holders created here.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnContentClickListener

import java.util.ArrayList

class VideoAdapter(
    val context: Context,
    val onContentClickListener: OnContentClickListener
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * Must be assigned before the adapter is attached, or followed by a notify call, because
     * setting it triggers no refresh.
     */
    var items: ArrayList<Content> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_card, parent, false)
        return ShowViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is ShowViewHolder -> holder.bind(
                items[position],
                position
            )
            else -> throw IllegalArgumentException()
        }
    }

    inner class ShowViewHolder(itemView: View) : BaseViewHolder<Content>(itemView) {


        override fun bind(item: Content, position: Int) {
            itemView.findViewById<ImageView>(R.id.item_image).apply {
                setOnClickListener { onContentClickListener.onVideoClick(item) }
                // Each bind logs the landscape URL at debug level. It then loads the image with
                // the same https-then-http fallback and card_placeholder as ShowsAdaper: after a
                // failed secure load, only the scheme prefix is swapped before the retry.
                item.images.landscape.let { url ->
                    Log.d("VideoAdapter", "imageUrl: $url")
                    Glide.with(this@VideoAdapter.context)
                        .load(url)
                        .error(
                            Glide.with(this@VideoAdapter.context)
                                .load(url.replace("https://", "http://"))
                                .error(R.drawable.card_placeholder)
                        )
                        .placeholder(R.drawable.card_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(this)
                }
            }
        }
    }
}
