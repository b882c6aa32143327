/*
 * Feeds a ListView from a mutable list of ChatMessage rows. A history-banner row inflates one of
 * four banner layouts, chosen by the device language and by landscapeMode. Any other row shows the
 * username in the row's color and the text in the theme text color, built as HTML and escaped. A
 * new view is inflated on every call; convertView is never reused.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.raltalin.lamusica.R
import java.util.Locale

class ChatMessagesAdapter internal constructor(val context: Context): BaseAdapter() {
    /**
     * Replaced or changed by callers; getCount and getView read it directly, so the list must be
     * current when the list view redraws.
     */
    var chatMessages = mutableListOf<ChatMessage>()
    var landscapeMode = false

    override fun getCount(): Int {
        return chatMessages.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        if (chatMessages[position].isHistoryBanner) {
            // Only the language "es" picks the Spanish banners, and landscapeMode picks the white
            // variants over the black ones.
            val isSpanish: Boolean = Locale.getDefault().language == "es"
            val layout = if (isSpanish) {
                if (landscapeMode) R.layout.es_white_history_banner else R.layout.es_black_history_banner
            } else {
                if (landscapeMode) R.layout.en_white_history_banner else R.layout.en_black_history_banner
            }
            view = LayoutInflater.from(parent!!.context).inflate(layout, parent, false)!!
        } else {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_chat_message, parent, false)

            val userMessage: TextView = view.findViewById<View>(R.id.user_chat_message) as TextView
            val message = if (landscapeMode) {
                context.resources.getColor(android.R.color.white)
            } else context.resources.getColor(R.color.lamusica_main_text_color)
            // Drops the alpha byte and keeps six hex digits, so 0xFFFFFFFF becomes "#FFFFFF".
            val colorHexCode = "#%06X".format(0xFFFFFF and message)
            try {
                // User-supplied name and text are escaped so they render as plain text inside the markup
                val styledText = "<b><font color='" + chatMessages[position].userColor + "'>" + TextUtils.htmlEncode(chatMessages[position].username) +
                        "</font></b>&nbsp;&nbsp;<font color='" + "$colorHexCode" + "'>" + TextUtils.htmlEncode(chatMessages[position].text.trim { it <= ' ' }) + "</font>"

                userMessage.text = Html.fromHtml(styledText)

            } catch (e: IndexOutOfBoundsException){
                userMessage.text = ""
            }
        }
        return view
    }

    override fun getItem(i: Int): Any? {
        // Items are not exposed through the adapter, and every id is 0.
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }
}
