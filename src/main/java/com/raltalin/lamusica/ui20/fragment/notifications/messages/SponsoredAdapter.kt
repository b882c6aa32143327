/*
 * Shows sponsored messages as cards with a title, text and image, and reports each card's display
 * and each tap to analytics. The whole list is replaced through the messages field. A tap forwards
 * the item's url to the OnMessageClickListener supplied by the host.
 */
package com.raltalin.lamusica.ui20.fragment.notifications.messages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.MessageItem

class SponsoredAdapter(val context: Context, val onMessageClickListener: OnMessageClickListener): RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * The adapter never calls a notify method itself, so the view redraws only when the caller
     * triggers it after assigning a list.
     */
    var messages = arrayListOf<MessageItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_sponsored, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // onCreateViewHolder creates only ItemViewHolder, so the else branch is reached only by a
        // holder from elsewhere.
        when (holder) {
            is ItemViewHolder -> holder.bind(messages[position], position)
            else -> throw IllegalArgumentException()
        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<MessageItem>(itemView) {
        override fun bind(item: MessageItem, position: Int) {
            itemView.run {
                val cardView = findViewById<CardView>(R.id.message_item)
                val imageView = findViewById<ImageView>(R.id.message_image)
                val title = findViewById<TextView>(R.id.message_title)
                val content = findViewById<TextView>(R.id.message_content)

                // Only the en text of the title and the message is shown.
                title.text = item.title.en
                content.text = item.message.en

                // DiskCacheStrategy.DATA caches the downloaded source image rather than resized
                // copies. The placeholder stays until loading finishes.
                Glide.with(this@SponsoredAdapter.context)
                    .load(item.image)
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(imageView)

                // The extras sit in the shared AnalyticsManager and must be filled before
                // sendEvent. An impression is sent on every bind, so a card scrolled back into
                // view is counted again.
                AnalyticsManager.eventPropertiesExtras.apply {
                    putString("unitTitle", item.title.en)
                    putString("notificationType", "sponsored")
                }

                AnalyticsManager.sendEvent(MixPanelEvent.NotificationCenterAction, "impression")

                cardView.setOnClickListener {
                    // The extras are filled again on tap because binding other cards in between
                    // overwrites the shared values.
                    AnalyticsManager.eventPropertiesExtras.apply {
                        putString("unitTitle", item.title.en)
                        putString("notificationType", "sponsored")
                    }

                    AnalyticsManager.sendEvent(MixPanelEvent.NotificationCenterAction, "clickthrough")

                    onMessageClickListener.onClick(item.url)
                }
            }
        }
    }
}
