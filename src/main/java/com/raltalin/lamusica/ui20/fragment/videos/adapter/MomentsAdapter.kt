/*
 * Turns a list of Content into image cards in a RecyclerView, loading each card's picture with
 * Glide and sending taps to the listener. Every position uses the same card layout and holder
 * type. Nothing here calls a notify method, so whoever changes items must tell the adapter.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.annotation.SuppressLint
import android.content.Context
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

class MomentsAdapter(
    val context: Context,
    val onContentClickListener: OnContentClickListener
) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {

    var items: ArrayList<Content> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return ShowViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_moments_card, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * onCreateViewHolder only ever makes ShowViewHolder, so the exception branch is reached only
     * for a holder built elsewhere.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        if (holder is ShowViewHolder) {
            val item = items[position]
            holder.bind(item, position)
        } else {
            throw IllegalArgumentException()
        }
    }

    inner class ShowViewHolder(itemView: View) : BaseViewHolder<Content>(itemView) {

        @SuppressLint("CheckResult")
        override fun bind(item: Content, position: Int) {
            val image = itemView.findViewById<ImageView>(R.id.item_image)

            // The listener is set again on every bind, so a recycled view always reports the item
            // it now shows.
            image.setOnClickListener {
                onContentClickListener.onMomentClick(item)
            }

            item.image.apply {
                // The card placeholder is used both while loading and on failure; DATA caches the
                // downloaded source data on disk rather than resized results.
                Glide.with(context)
                    .load(item.image)
                    .error(R.drawable.card_placeholder)
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(image)
            }
        }
    }

}
