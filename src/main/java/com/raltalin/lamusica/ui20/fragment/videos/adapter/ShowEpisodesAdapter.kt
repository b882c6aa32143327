/*
 * Lists show episodes as rows with title, description, duration and a landscape image, and passes
 * row taps to the listener. Binding position 0 also reports that item to the listener, treating
 * the first entry as the most recent episode.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnShowEpisodeListener

import java.util.ArrayList

class ShowEpisodesAdapter(
    val context: Context,
    val onShowEpisodeListener: OnShowEpisodeListener,
) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {

    var episodes: ArrayList<Content> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return ShowViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_show_episode, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        if (holder is ShowViewHolder) {
            val item = episodes[position]
            holder.bind(item, position)
        } else {
            throw IllegalArgumentException()
        }
    }

    inner class ShowViewHolder(itemView: View) : BaseViewHolder<Content>(itemView) {

        @SuppressLint("CheckResult")
        override fun bind(item: Content, position: Int) {

            // Runs on every bind of position 0, including rebinds after scrolling back or a data
            // change, so the listener can be told more than once.
            if (position == 0) {
                onShowEpisodeListener.onSetMostRecentEpisode(item)
            }

            // Only the English text of title and description is shown.
            val episodeTitle = itemView.findViewById<TextView>(R.id.video_title)
            episodeTitle.text = item.title.en

            val episodeDescription = itemView.findViewById<TextView>(R.id.video_description)
            episodeDescription.text = item.description.en

            val episodeDuration = itemView.findViewById<TextView>(R.id.video_duration)
            // The pre-formatted duration string is shown as is; nothing is computed here.
            episodeDuration.text = item.duration.formatted

            val episodeImage = itemView.findViewById<ImageView>(R.id.video_image)

            // Inside apply, this is the landscape image value, which is what Glide loads; the
            // click listener set here covers the whole row, not just the image.
            item.images.landscape.apply {
                val episodeLayout = itemView.findViewById<ConstraintLayout>(R.id.show_episode)

                episodeLayout.setOnClickListener {
                    onShowEpisodeListener.onEpisodeClick(item)
                }

                // Only a placeholder is set, with DATA disk caching of the fetched source.
                Glide.with(context)
                    .load(this)
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(episodeImage)
            }
        }
    }

}
