/*
 * Shows downloaded items in a RecyclerView, each row as an image and a title. Callers replace
 * rowItems and then notify the adapter. Every row uses the same view holder. It binds Episode and
 * Recording items to their title and a Glide-loaded image. Taps on the image go to the matching
 * OnItemClickListener callback with the row position. Items of any other type leave that row's
 * views untouched.
 */
package com.raltalin.lamusica.ui20.fragment.offline.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.util20.downloads.Episode
import com.raltalin.lamusica.util20.downloads.Recording

class DownloadedFileAdapter(
    val context: Context,
    val onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {
    /**
     * Callers replace this list wholesale and must call notifyDataSetChanged afterwards, because
     * assigning it does not notify the adapter.
     */
    var rowItems:ArrayList<Any> = arrayListOf()

    interface OnItemClickListener{
        fun onEpisodeItemClick(episode: Episode, position : Int)
        fun onRecordingItemClick(recording: Recording, position: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<*> {
        return ItemViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_offline_home,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // onCreateViewHolder only ever creates ItemViewHolder, so the exception branch is not
        // reached with this adapter.
        if (holder is ItemViewHolder) {
            holder.bind(rowItems[position], position)
        } else throw IllegalArgumentException()
    }

    override fun getItemCount() = rowItems.size

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {

        override fun bind(item: Any, position: Int) {
            itemView.apply {
                val imageView = findViewById<ImageView>(R.id.item_image)
                val itemTitle = findViewById<TextView>(R.id.item_title)
                when (item){
                    is Episode -> {
                        itemTitle.text = item.episodeTitle
                        // The context is the adapter's own, qualified because this inside apply
                        // refers to itemView. DiskCacheStrategy.DATA stores the unmodified source
                        // bytes in Glide's disk cache, not resized copies.
                        Glide.with(this@DownloadedFileAdapter.context)
                            .load(item.imageUrl)
                            .placeholder(R.drawable.card_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(imageView)
                        // The listener is set again on every bind, so a recycled view reports the
                        // item and position it was last bound to.
                        imageView.setOnClickListener {
                            onItemClickListener.onEpisodeItemClick(item, position)
                        }
                    }
                    is Recording -> {
                        itemTitle.text = item.title
                        Glide.with(this@DownloadedFileAdapter.context)
                            .load(item.imageUrl)
                            .placeholder(R.drawable.card_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(imageView)
                        imageView.setOnClickListener {
                            onItemClickListener.onRecordingItemClick(item, position)
                        }
                    }
                }
            }
        }
    }
}
