/*
 * Binds the notification message list to RecyclerView rows, all of which use one layout and one
 * holder type. Each row shows the English title and message text, plus an image loaded through
 * Glide. A tap logs an analytics event and passes the message URL to the listener, and a long
 * press passes the whole item. The list lives in the public messages field, which the adapter
 * never refreshes by itself.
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

import java.util.ArrayList

class MessagesAdapter(val context : Context, val onMessageClickListener: OnMessageClickListener): RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * Replacing or editing this list redraws nothing on its own. The caller must notify the
     * adapter afterwards, or the shown rows fall out of step with getItemCount.
     */
    var messages : ArrayList<MessageItem> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_message, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(messages[position], position)
        } else {
            throw IllegalArgumentException()
        }
    }

    /**
     * The holder is inner so that bind can reach the adapter's context and listener.
     */
    inner class ItemViewHolder(itemView : View) : BaseViewHolder<MessageItem>(itemView) {

        override fun bind(item: MessageItem, position: Int) {
            // The views are looked up on every bind, because the holder keeps no references to
            // them.
            val messageItem: CardView = itemView.findViewById(R.id.message_item)
            val messageTitle: TextView = itemView.findViewById(R.id.message_title)
            val messageContent: TextView = itemView.findViewById(R.id.message_content)
            val messageImage: ImageView = itemView.findViewById(R.id.message_image)

            messageTitle.text = item.title.en
            messageContent.text = item.message.en
            Glide.with(context).load(item.image)
                .placeholder(R.drawable.message_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(messageImage)

            messageItem.setOnClickListener {
                // The event is sent before onClick is called. It is tagged with the English title
                // and a fixed non-sponsored type.
                AnalyticsManager.apply {
                    eventPropertiesExtras.putString("unitTitle", item.title.en)
                    eventPropertiesExtras.putString("notificationType", "non-sponsored")
                    sendEvent(MixPanelEvent.NotificationCenterAction, "clickthrough")
                }
                onMessageClickListener.onClick(item.url)
            }

            messageItem.setOnLongClickListener {
                onMessageClickListener.onLongPress(item)
                // Returning true consumes the long press, so the click handling does not also
                // run afterwards.
                true
            }
        }

    }

}
