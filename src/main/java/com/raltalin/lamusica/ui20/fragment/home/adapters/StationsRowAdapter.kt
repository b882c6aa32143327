/*
 * Drives an endlessly scrolling row of station tiles. Once data is present the item count is
 * Integer.MAX_VALUE, and every position maps back onto the stored list by modulo, so stations
 * repeat as the user scrolls. Data arrives only through updateItems, which replaces the list
 * contents and redraws the row. A tap records the home section for analytics and then starts
 * playback through the hosting activity.
 */
package com.raltalin.lamusica.ui20.fragment.home.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType
import java.util.Locale

class StationsRowAdapter(val context: Context) :
    RecyclerView.Adapter<StationsRowAdapter.ViewHolder>() {

    val rowItems: ArrayList<HomepageContent> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_station, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With 3 stations, position 7 gives 7 % 3 = 1, the second station. This line is reached
        // only with a non-empty list, because getItemCount returns 0 otherwise and nothing is
        // bound.
        val index = position % rowItems.size
        val item = rowItems[index]

        holder.title.text =
            if (Locale.getDefault().language == "es") item.title.es else item.title.en
        val imageSrc = item.images.square
        // Each item carries its own size, and override asks Glide for the image at exactly that
        // width and height.
        val width = item.width
        val height = item.height
        Glide.with(context)
            .load(imageSrc)
            .error(
                Glide.with(context)
                    .load(imageSrc.replace("https://", "http://"))
            )
            .override(width, height)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)
        holder.image.setOnClickListener {
            AnalyticsManager.eventPropertiesExtras.putString("section", "home");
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

    /**
     * Clears and refills the same list object rather than swapping it, then reports a full data
     * change so every visible tile rebinds.
     */
    fun updateItems(newItems: List<HomepageContent>) {
        rowItems.clear()
        rowItems.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Nothing to repeat until items are set
        return if (rowItems.isEmpty()) 0 else Integer.MAX_VALUE
    }

    /**
     * Repeated stations get different ids, since the id is the raw position and not anything taken
     * from the item.
     */
    override fun getItemId(position: Int): Long {
        // Just return the position as an ID
        return position.toLong()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_image)
        val title: TextView = itemView.findViewById(R.id.item_title)

    }
}
