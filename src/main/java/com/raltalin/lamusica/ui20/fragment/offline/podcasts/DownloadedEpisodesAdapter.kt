/*
 * A RecyclerView adapter that shows downloaded podcast episodes as rows, each with a cover image,
 * title, date, duration, play and pause buttons and a seek bar. The owner fills downloadedEpisodes
 * and itemPlaying and then calls a notify method. Each bind reads the shared itemPlaying to decide
 * whether the row shows the playing controls. Play and pause clicks switch the row's views and
 * report to the OnEpisodeClickListener. The adapter itself only clears itemPlaying.isPlaying; the
 * listener may replace itemPlaying with a new value.
 */
package com.raltalin.lamusica.ui20.fragment.offline.podcasts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.base20.BaseViewHolder
import com.raltalin.lamusica.ui20.fragment.offline.OfflineMediaPlayed
import com.raltalin.lamusica.util20.downloads.Episode

class DownloadedEpisodesAdapter(val context: Context, val onEpisodeClickListener: OnEpisodeClickListener) :
    RecyclerView.Adapter<BaseViewHolder<*>>()
{
    /**
     * onEpisodePlayClick receives the row's own SeekBar and is called both on a click and when the
     * playing row is bound again, so implementations must handle repeated calls for the same
     * episode.
     */
    interface OnEpisodeClickListener {
        fun onEpisodePlayClick(episode: Episode, position: Int, seekBar: SeekBar)
        fun onEpisodePauseClick()
    }

    /**
     * Indexed by adapter position in onBindViewHolder; after assigning a new list, a notify call
     * is needed for the rows to refresh.
     */
    var downloadedEpisodes: MutableList<Episode> = ArrayList()
    /**
     * Playback state shared by every row: a type of "Offline_Episode" together with a matching
     * position marks the row that shows pause and the seek bar.
     */
    var itemPlaying: OfflineMediaPlayed = OfflineMediaPlayed()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = LayoutInflater.from(context).inflate(R.layout.item_downloaded_episode, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * onCreateViewHolder only ever creates ItemViewHolder, so the else branch throws for any other
     * holder type.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (holder) {
            is DownloadedEpisodesAdapter.ItemViewHolder -> holder.bind(downloadedEpisodes[position], position)
            else -> throw IllegalArgumentException()
        }

    }

    override fun getItemCount(): Int {
        return downloadedEpisodes.size
    }

    /**
     * Inner, so it can read context, itemPlaying and the listener and call notifyItemChanged on
     * the adapter.
     */
    inner class ItemViewHolder(itemView: View) : BaseViewHolder<Episode>(itemView) {
        /**
         * Views are looked up and click listeners set again on every bind, so a recycled row never
         * keeps the previous episode's listener; the position captured here is the bind-time
         * position.
         */
        override fun bind(item: Episode, position: Int){
            val episodeImage = itemView.findViewById<ImageView>(R.id.episode_image)
            val episodeTitle = itemView.findViewById<TextView>(R.id.episode_title)
            val episodeDate = itemView.findViewById<TextView>(R.id.episode_date)
            val episodeDuration = itemView.findViewById<TextView>(R.id.episode_duration)

            episodeTitle.text = item.episodeTitle
            episodeDate.text = item.episodeDate
            episodeDuration.text = item.episodeDuration

            val playerPlay = itemView.findViewById<ImageView>(R.id.player_play)
            val playerPause = itemView.findViewById<ImageView>(R.id.player_pause)
            val playerSeekBar = itemView.findViewById<SeekBar>(R.id.player_seek_bar)

            Glide
                .with(context)
                .load(item.imageUrl)
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(episodeImage)

            playerPlay.setOnClickListener {
                // Clearing isPlaying and rebinding the old row turns it back to a play button. For
                // example, if row 2 is playing and row 5 is tapped, row 2 is bound with isPlaying
                // false. itemPlaying itself is not replaced here.
                if(itemPlaying.type == "Offline_Episode" && itemPlaying.position != -1 && itemPlaying.position != position){
                    //reset the previously playing item
                    itemPlaying.isPlaying = false
                    notifyItemChanged(itemPlaying.position)
                }
                playerPlay.visibility = View.GONE
                playerPause.visibility = View.VISIBLE
                playerSeekBar.visibility = View.VISIBLE
                onEpisodeClickListener.onEpisodePlayClick(item, position, playerSeekBar)
            }

            playerPause.setOnClickListener {
                onEpisodeClickListener.onEpisodePauseClick()
                // Only isPlaying is cleared and position is kept, so a later play on this same row
                // can resume instead of reloading.
                itemPlaying.isPlaying = false
                playerPlay.visibility = View.VISIBLE
                playerPause.visibility = View.GONE
                playerSeekBar.visibility = View.GONE
            }

            // The playing row gets its pause controls back, and onEpisodePlayClick is called again
            // so the listener receives this row's fresh SeekBar.
            if (itemPlaying.type == "Offline_Episode" && itemPlaying.position == position && itemPlaying.isPlaying) {
                playerPlay.visibility = View.GONE
                playerPause.visibility = View.VISIBLE
                playerSeekBar.visibility = View.VISIBLE
                onEpisodeClickListener.onEpisodePlayClick(item, position, playerSeekBar)
            }
            else {
                playerPlay.visibility = View.VISIBLE
                playerPause.visibility = View.GONE
                playerSeekBar.visibility = View.GONE
            }


        }

    }
}
