/*
 * Fills the playlist grid from a list handed in at construction; the fragment builds a new adapter
 * for each items emission instead of changing this one. Each cell loads the thumbnail's portrait
 * image, falling back to plain HTTP on error. A tap starts playback through
 * MainActivityV2.playFromMediaId with the item's id, type and slug in extras, a resumed flag of
 * false and the PLAYLIST source type.
 */
package com.raltalin.lamusica.ui20.fragment.playlists

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.SourceType

class PlaylistsItemsAdapter(
    val context: Context,
    val playlistsItems: ArrayList<PlaylistContent>
) : RecyclerView.Adapter<PlaylistsItemsAdapter.ViewHolder>() {

    val base_url = "http://app.example/"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = playlistsItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Read at bind time so the click listener below captures this position's values, not a
        // later lookup by index.
        val id = playlistsItems[position].id
        val type = playlistsItems[position].type
        val slug = playlistsItems[position].slug
        val imageUrl = playlistsItems[position].images.thumbnail.portrait

        Glide.with(context)
            .load(imageUrl)
            .error(Glide.with(context).load(imageUrl.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)

        holder.image.setOnClickListener {
            // A context that is not a MainActivityV2 returns early.
            val activity = context as? MainActivityV2 ?: return@setOnClickListener
            val extras = Bundle()
            extras.putString("com.raltalin.lamusica.MEDIA_ID", id)
            extras.putString("com.raltalin.lamusica.MEDIA_TYPE", type)
            extras.putString("com.raltalin.lamusica.MEDIA_SLUG", slug)
            // False marks this as a fresh start chosen by the user rather than a resumed session.
            extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
            activity.playFromMediaId(id, extras, true, SourceType.PLAYLIST)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so binds reuse the view instead of searching the item layout
         * again.
         */
        val image: ImageView = itemView.findViewById(R.id.item_list_image)
    }
}
