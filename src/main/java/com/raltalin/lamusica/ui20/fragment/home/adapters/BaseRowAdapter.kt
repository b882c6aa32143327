/*
 * Binds a horizontal row of homepage cards, each showing a square image and a title picked by
 * device language; tapping the image starts playback through the hosting activity. RecyclerView
 * inflates item_card_shape once per holder, then onBindViewHolder fills holders from the list
 * given at construction, which this adapter only reads.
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
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType
import java.util.Locale

class BaseRowAdapter(
    val context: Context,
    private val rowItems: ArrayList<HomepageContent>
) : RecyclerView.Adapter<BaseRowAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_shape, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rowItems[position]

        // Only the language code "es" picks the Spanish title: es-MX and es-ES both show title.es,
        // while fr or de fall back to title.en.
        holder.title.text =
            if (Locale.getDefault().language == "es") item.title.es else item.title.en
        val imageSrc = item.images.square
        Glide.with(context)
            .load(imageSrc)
            .error(
                Glide.with(context)
                    .load(imageSrc.replace("https://", "http://"))
                    .placeholder(R.drawable.card_placeholder)
            )
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)

        // A new listener is set on every bind, so a recycled view plays its current item. The
        // context must be a MainActivityV2 or the cast throws on click.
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
        val title: TextView = itemView.findViewById(R.id.item_title)

    }
}
