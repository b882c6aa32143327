/*
 * Feeds the horizontal category row, choosing one of two holders per position by slug, though both
 * inflate the same layout. The "top-20" category gets a holder whose click opens
 * TopDialogFragment. Every other category gets a holder whose outline follows
 * viewModel.selectedItem and whose click asks the view model for that category's playlist items.
 * Both holders load the portrait image with Glide and retry over plain HTTP on error. The list
 * starts empty and is filled by the fragment, which appends each page and then notifies the
 * adapter.
 */
package com.raltalin.lamusica.ui20.fragment.playlists

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.CategoryPlaylists
import com.raltalin.lamusica.ui20.dialog.charts.TopDialogFragment

private const val TOP20_SLUG = "top-20"
private const val TYPE_TOP = 1
private const val TYPE_LIST = 2

class PlaylistsCategoriesAdapter(
    val context: Context,
    private val viewModel: PlaylistsViewModel,
    val fragmentManager: FragmentManager
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * Public so the fragment can append pages to it; positions index straight into this list, so
     * the list and the notifications must stay in step.
     */
    val playlistsCategories = ArrayList<CategoryPlaylists>()

    override fun getItemViewType(position: Int): Int {
        // Only an exact slug match picks the top layout, so any number of categories with that
        // slug each get one.
        if (playlistsCategories[position].slug == TOP20_SLUG) return TYPE_TOP
        return TYPE_LIST
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // The two branches differ only in the holder type, which decides the click behaviour in
        // onBindViewHolder.
        when (viewType) {
            TYPE_TOP -> {
                val view = LayoutInflater.from(context).inflate(R.layout.categories_item, parent, false)
                return Top20ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.categories_item, parent, false)
                return ItemViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int = playlistsCategories.size

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(playlistsCategories[position], position)
            is Top20ViewHolder -> holder.bind(0, position)
            else ->  throw IllegalArgumentException()
        }
    }


    inner class Top20ViewHolder(itemView: View) : BaseViewHolder<Any>(itemView) {

        override fun bind(o: Any, position: Int) {
            // Narrows the generic Any to Int for the overload below; passing anything other than
            // an Int throws ClassCastException.
            bind(o as Int, position)
        }

        fun bind(item: Int, position: Int) {

            val categoryImage = itemView.findViewById<ImageView>(R.id.category_image)

            val base_url = playlistsCategories[position].images.portrait
            // If the HTTPS load fails, the error request repeats it with the scheme swapped; a URL
            // that is already HTTP is retried unchanged.
            Glide.with(context)
                .load(base_url)
                .error(
                    Glide.with(context)
                    .load(base_url.replace("https://", "http://"))
                )
                .placeholder(R.drawable.top_20_category)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(categoryImage)

            categoryImage.setOnClickListener {
                val topDialog = TopDialogFragment()
                topDialog.show(fragmentManager, "TopDialogFragment")
            }
        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<CategoryPlaylists>(itemView) {

        override fun bind(item: CategoryPlaylists, position: Int) {

            val selectedItem = itemView.findViewById<ImageView>(R.id.category_outline)
            val categoryImage = itemView.findViewById<ImageView>(R.id.category_image)

            // Set on every bind because holders are recycled, so a reused view would otherwise
            // keep another position's outline.
            selectedItem.visibility = if (viewModel.selectedItem == position) View.VISIBLE else View.GONE

            val base_url = playlistsCategories[position].images.portrait
            Glide.with(context)
                .load(base_url)
                .error(
                    Glide.with(context)
                        .load(base_url.replace("https://", "http://"))
                )
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(categoryImage)

            categoryImage.setOnClickListener {
                // Notifying the old position before reassigning makes that row rebind and hide its
                // outline; swapping the two lines would refresh the new row instead.
                notifyItemChanged(viewModel.selectedItem)
                viewModel.selectedItem = position
                // The tapped row is shown directly rather than through a rebind.
                selectedItem.visibility = View.VISIBLE
                viewModel.loadPlaylistsItems(playlistsCategories[position].id)
            }

            // Until items have a value, every list-row bind requests the items of the category at
            // index 1, when that index exists.
            if (viewModel.playlistsItemsList.value == null) playlistsCategories.getOrNull(1)?.let { viewModel.loadPlaylistsItems(it.id) }
        }
    }
}
