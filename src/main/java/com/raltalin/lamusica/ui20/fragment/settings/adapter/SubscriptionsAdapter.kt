/*
 * Lists the user's subscriptions, each with a title, a cover image, a podcast icon for podcast
 * items and a switch shown as on. Any change to a switch passes that item's content id to
 * OnSubscriptionsListener. The caller sets the subscriptions list.
 */
package com.raltalin.lamusica.ui20.fragment.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.Subscription

class SubscriptionsAdapter(
    val context: Context, val onSubscriptionsListener: OnSubscriptionsListener)
    : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * Replacing this list does not notify the RecyclerView, so the caller must do that.
     */
    var subscriptions: List<Subscription> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : BaseViewHolder<*> {
        return ItemViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_subscribed, parent, false))
    }

    override fun getItemCount() = subscriptions.size

    /**
     * onCreateViewHolder only creates ItemViewHolder, so the else branch is never reached by this
     * adapter's own holders.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(subscriptions[position], position)
            }
            else -> throw IllegalArgumentException()
        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<Subscription>(itemView) {

        override fun bind(item: Subscription, position: Int) {
            // The views are looked up again on every bind instead of being stored in the holder.
            val title  = itemView.findViewById<TextView>(R.id.content_title)
            val type   = itemView.findViewById<ImageView>(R.id.content_type)
            val cover  = itemView.findViewById<ImageView>(R.id.content_cover)
            val toggle = itemView.findViewById<SwitchCompat>(R.id.subscription_switch)
            title.text = item.title
            Glide.with(context)
                .load(item.img)
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(cover)
            // Only podcast items set the type icon here.
            if (item.type == "podcast")
                type.setImageResource(R.drawable.ic_podcasts_icon)
            // Every listed item is subscribed; any toggle is reported to the listener
            toggle.setOnCheckedChangeListener(null)
            // The listener was cleared just before, so checking the switch in code does not report
            // a previously bound item on a recycled row.
            toggle.isChecked = true
            toggle.setOnCheckedChangeListener{_,_ ->
                onSubscriptionsListener.onSubscribe(item.id)
            }
        }

    }

    /**
     * onSubscribe receives only the content id, not whether the switch was turned on or off.
     */
    interface OnSubscriptionsListener {
        fun onSubscribe(contentId: String)
    }

}
