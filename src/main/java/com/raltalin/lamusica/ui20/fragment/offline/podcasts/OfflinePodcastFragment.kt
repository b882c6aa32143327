/*
 * A fragment that lists downloaded podcast episodes, plays them from the app's external Downloads
 * directory through the inherited player, and removes them on swipe. onViewCreated builds the
 * adapter only when the stored list is non-empty, and seeds its itemPlaying from offlineViewModel.
 * The adapter calls back into onEpisodePlayClick and onEpisodePauseClick, and the swipe helper
 * leads to deleteEpisode. The adapter's itemPlaying is the shared state: it is replaced here on
 * play and shifted or reset on delete.
 */
package com.raltalin.lamusica.ui20.fragment.offline.podcasts

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.offline.OfflineBaseFragment
import com.raltalin.lamusica.ui20.fragment.offline.OfflineMediaPlayed
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.downloads.Episode

import java.io.File

class OfflinePodcastFragment : OfflineBaseFragment(), DownloadedEpisodesAdapter.OnEpisodeClickListener, OnDeleteEpisode {
    /**
     * Assigned only in onViewCreated when episodes exist; the callbacks come only from this
     * adapter and the swipe helper attached in that same branch, so they run after assignment.
     */
    private lateinit var downloadedEpisodesAdapter: DownloadedEpisodesAdapter
    private lateinit var downloadedEpisodesList: RecyclerView

    companion object {
        fun newInstance(): OfflinePodcastFragment {
            return OfflinePodcastFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.offline_podcast_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read again each time the view is created; when the list is empty, no adapter or swipe
        // helper is set up.
        val downloadedFiles = UserPropertiesUtil.getDownloadedFiles(requireContext())
        if (downloadedFiles.episodes.isNotEmpty()) {
            downloadedEpisodesList = view.findViewById(R.id.downloaded_episodes_list)
            downloadedEpisodesAdapter = DownloadedEpisodesAdapter(requireContext(), this)
            downloadedEpisodesList.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            downloadedEpisodesList.adapter = downloadedEpisodesAdapter
            downloadedEpisodesAdapter.downloadedEpisodes = downloadedFiles.episodes
            // Restores the playing row from the view model so it shows pause controls after
            // returning to this screen; a null value leaves the adapter's default.
            offlineViewModel.offlineMediaPlayed.value?.let { downloadedEpisodesAdapter.itemPlaying = it }
            downloadedEpisodesAdapter.notifyDataSetChanged()

            // The callback receives this fragment, which implements OnDeleteEpisode.
            val touchHelper = ItemTouchHelper(SwipeToDeleteEpisodeCallback(this))
            touchHelper.attachToRecyclerView(downloadedEpisodesList)

        }
    }

    override fun onEpisodePlayClick(episode: Episode, position: Int, seekBar: SeekBar) {
        // The playing row is bound again, so only the seek bar is handed over and a paused player
        // resumes. For example, with row 3 playing, scrolling away and back binds row 3, and the
        // episode does not restart.
        if(downloadedEpisodesAdapter.itemPlaying.position == position && player?.currentMediaItem != null) {
            itemSeekBar = seekBar
            player?.let {
                if (!it.isPlaying) {
                    it.play()
                }
            }
            return
        }

        // Episodes are looked up in the external Downloads directory, where DownloadUtil saves
        // them. If the file is missing, nothing plays and itemPlaying is not changed.
        val file = File(downloadedEpisodesAdapter.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), episode.fileName)
        if (file.exists()) {
            player?.let {
                val media = Uri.parse(file.path)
                // Replaces any previous source, then prepares and starts playback of this file.
                it.setMediaSource(buildMediaSource(media))
                it.prepare()
                it.play()
                itemSeekBar = seekBar
            }
            // Set even when player is null, so the row can count as playing with no player.
            downloadedEpisodesAdapter.itemPlaying = OfflineMediaPlayed(position, "Offline_Episode", episode, true)
        }


    }

    override fun onEpisodePauseClick() {
        // Only the player is paused; the adapter clears isPlaying and switches the row's buttons
        // itself.
        player?.pause()
    }

    override fun deleteEpisode(position: Int) {
        // The stored list is indexed with the adapter position, so its order must match the
        // adapter's list.
        val downloadedFiles = UserPropertiesUtil.getDownloadedFiles(requireContext())
        val episode = downloadedFiles.episodes[position]

        // The list entry is removed even when no file is found in the Downloads directory.
        val fileToDelete = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), episode.fileName)
        if (fileToDelete.exists()) {
            fileToDelete.delete()
            Toast.makeText(context, episode.episodeTitle + " " + requireContext().resources.getString(R.string.download_deleted_message), Toast.LENGTH_LONG).show()
        } else {
            Log.d("OfflineBaseFragment", "File not found")
        }
        // The stored list is saved before the adapter receives it, so both hold the same entries.
        downloadedFiles.episodes.removeAt(position)
        UserPropertiesUtil.saveDownloadedFiles(requireContext(), downloadedFiles)

        // The playing episode stops when it is deleted, and moves up a row when one above it is;
        // the rows below are bound again with their new positions.
        val itemPlaying = downloadedEpisodesAdapter.itemPlaying
        if (itemPlaying.position == position) {
            player?.stop()
            downloadedEpisodesAdapter.itemPlaying = OfflineMediaPlayed()
        } else if (itemPlaying.position > position) {
            // For example, with row 4 playing, deleting row 2 moves itemPlaying to position 3.
            downloadedEpisodesAdapter.itemPlaying = itemPlaying.copy(position = itemPlaying.position - 1)
        }
        downloadedEpisodesAdapter.downloadedEpisodes = downloadedFiles.episodes
        downloadedEpisodesAdapter.notifyItemRemoved(position)
        // The count is the remaining size minus position, which is 0 when the last row is deleted.
        downloadedEpisodesAdapter.notifyItemRangeChanged(position, downloadedFiles.episodes.size - position)
    }

}
