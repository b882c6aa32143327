/*
 * Shows search results as rows in a RecyclerView, each with a widescreen image, a capitalized type
 * label and a title in Spanish or English chosen by the device language. Tapping a row makes the
 * host activity go back first, then asks it to play the item by id, with extras for its type, id,
 * parent and a not-resumed flag, marked as coming from search. It also sends a search analytics
 * event. The adapter only reads the list it is given, by position, and never changes it.
 */
package com.raltalin.lamusica.ui20.fragment.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.SearchedContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType

import java.util.ArrayList
import java.util.Locale

class SearchResultsAdapter(
                           val context: Context,
                           private val searchResultsList: ArrayList<SearchedContent>
                         ) : RecyclerView.Adapter<SearchResultsAdapter.ViewHolder>() {

    /**
     * Looks up the four row views once, when the row is inflated, so binding only sets their
     * contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item: LinearLayout = itemView.findViewById(R.id.search_results_item)
        val image: ImageView   = itemView.findViewById(R.id.search_results_image)
        val type : TextView    = itemView.findViewById(R.id.search_results_type)
        val title: TextView    = itemView.findViewById(R.id.search_results_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_results_list, parent, false))
    }

    override fun getItemCount() = searchResultsList.size

    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = searchResultsList[position]
        val image = item.images.widescreen
        val type = item.type
        // Uppercases only the first character and keeps the rest as is, so "podcast" shows as
        // "Podcast".
        holder.type.text = type.substring(0, 1).uppercase(Locale.getDefault()) + type.substring(1)
        // Any language other than "es" falls back to the English title.
        holder.title.text = if (Locale.getDefault().language == "es") item.title.es else item.title.en
        // Retry over plain HTTP if the HTTPS image fails to load
        Glide.with(context)
             .load(image)
             .error(Glide.with(context).load(image.replace("https://", "http://")))
             .placeholder(R.drawable.card_placeholder)
             .diskCacheStrategy(DiskCacheStrategy.DATA)
             .into(holder.image)

        holder.item.setOnClickListener {
            // The cast requires the adapter to be built with a MainActivityV2 context; any other
            // context throws here on tap.
            val mainActivity = this.context as MainActivityV2
            // Goes back before playback starts, so playback begins from the screen behind the
            // search.
            mainActivity.onBackPressed()
            val extras = Bundle()
            extras.putString("com.raltalin.lamusica.MEDIA_TYPE", type)
            extras.putString("com.raltalin.lamusica.MEDIA_ID", item.id)
            // A null parent is sent as an empty string, so the extra is always a non-null string.
            extras.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", item.parent ?: "")
            extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
            // The id is passed both as the media id and inside the extras, and the call is tagged
            // with SourceType.SEARCH.
            mainActivity.playFromMediaId(item.id, extras, true, SourceType.SEARCH)
            AnalyticsManager.sendEvent(MixPanelEvent.SearchAction)
        }
    }

}
