/*
 * Binds each recording to a row showing its title, date, size and cover image, with play and pause
 * buttons that swap visibility together with a seek bar. Taps go out to the
 * OnRecordingClickListener, and the itemPlaying record, which the fragment writes, decides which
 * single row shows as playing. When another row starts, the row marked before is flagged as not
 * playing and bound again, so it shows its play button. Binding the playing row calls the play
 * listener again, so the player follows the seek bar of whichever holder now shows that row.
 */
package com.raltalin.lamusica.ui20.fragment.offline.recordings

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
import com.raltalin.lamusica.util20.downloads.Recording

class RadioRecordingsAdapter(
    private val context: Context,
    private val onRecordingClickListener: OnRecordingClickListener,
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * The fragment replaces this list and calls the notify methods itself afterwards.
     */
    var recordings: ArrayList<Recording> = arrayListOf()
    /**
     * Shared with the fragment; the play listener treats position -1 as meaning that no row is
     * marked.
     */
    var itemPlaying: OfflineMediaPlayed = OfflineMediaPlayed()

    interface OnRecordingClickListener {
        fun onRecordingPlayClick(
            recording: Recording,
            position: Int,
            seekBar: SeekBar,
        )

        fun onRecordingPauseClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_radio_recording, parent, false)

        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // Only ItemViewHolder is ever created, so the exception branch is not reached.
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(recordings[position], position)
            }

            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount(): Int {
        return recordings.size
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<Recording>(itemView) {

        private val title: TextView = itemView.findViewById(R.id.recording_title)
        private val date: TextView = itemView.findViewById(R.id.recording_date)
        private val size: TextView = itemView.findViewById(R.id.recording_size)
        private val image: ImageView = itemView.findViewById(R.id.recording_image)
        private val playerPlay: ImageView = itemView.findViewById(R.id.player_play)
        private val playerPause: ImageView = itemView.findViewById(R.id.player_pause)
        private val playerSeekBar: SeekBar = itemView.findViewById(R.id.player_seek_bar)

        override fun bind(item: Recording, position: Int) {
            title.text = item.title
            date.text = item.date
            size.text = item.size

            // DATA keeps the downloaded image bytes in the disk cache, and the placeholder shows
            // while the image loads.
            Glide.with(context)
                .load(item.imageUrl)
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(image)

            // The position is captured here when the row is bound, which is why rows must be bound
            // again after a deletion shifts them.
            playerPlay.setOnClickListener {
                // With row 1 marked as playing and row 4 tapped, row 1 is flagged as not playing
                // and bound again with its play button before row 4 switches to pause.
                if (itemPlaying.type == "Offline_Station" &&
                    itemPlaying.position != -1 &&
                    itemPlaying.position != position
                ) {
                    itemPlaying.isPlaying = false
                    notifyItemChanged(itemPlaying.position)
                }

                playerPlay.visibility = View.GONE
                playerPause.visibility = View.VISIBLE
                playerSeekBar.visibility = View.VISIBLE

                onRecordingClickListener.onRecordingPlayClick(item, position, playerSeekBar)
            }

            playerPause.setOnClickListener {
                onRecordingClickListener.onRecordingPauseClick()
                // Clearing the flag stops a later rebind of this row from calling play again.
                itemPlaying.isPlaying = false

                playerPlay.visibility = View.VISIBLE
                playerPause.visibility = View.GONE
                playerSeekBar.visibility = View.GONE
            }

            // A recycled holder may still show another row's pause state, so both branches set all
            // three views.
            if (itemPlaying.type == "Offline_Station" &&
                itemPlaying.position == position &&
                itemPlaying.isPlaying == true
            ) {
                playerPlay.visibility = View.GONE
                playerPause.visibility = View.VISIBLE
                playerSeekBar.visibility = View.VISIBLE

                // Runs on every bind of the playing row so the player gets this holder's seek bar,
                // and the fragment treats a repeat call for the loaded row as a resume.
                onRecordingClickListener.onRecordingPlayClick(item, position, playerSeekBar)
            } else {
                playerPlay.visibility = View.VISIBLE
                playerPause.visibility = View.GONE
                playerSeekBar.visibility = View.GONE
            }
        }
    }
}
