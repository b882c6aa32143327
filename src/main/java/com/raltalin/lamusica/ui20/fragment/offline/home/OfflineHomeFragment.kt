/*
 * Shows downloaded episodes and radio recordings as two horizontal lists, each with its own
 * DownloadedFileAdapter. onViewCreated reads the downloaded files from UserPropertiesUtil and sets
 * up a list only for a group that is non-empty. A tap releases and stops the player from the base
 * class. It then sets offlineViewModel's OfflineMediaPlayed to the tapped item, tagged as episode
 * or station and marked as playing. Any observer of that activity-scoped LiveData receives it.
 */
package com.raltalin.lamusica.ui20.fragment.offline.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.offline.OfflineBaseFragment
import com.raltalin.lamusica.ui20.fragment.offline.OfflineMediaPlayed
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.downloads.Episode
import com.raltalin.lamusica.util20.downloads.Recording

class OfflineHomeFragment : OfflineBaseFragment(), DownloadedFileAdapter.OnItemClickListener {

    /**
     * Initialised only when there are episodes; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var downloadedEpisodesList: RecyclerView
    private lateinit var radioRecordingsList: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.offline_home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val downloadedFiles = UserPropertiesUtil.getDownloadedFiles(requireContext())
        with(downloadedFiles) {
            // An empty group gets no adapter or layout manager, so its RecyclerView stays as it
            // was inflated.
            if (episodes.isNotEmpty()) {
                val adapter = DownloadedFileAdapter(requireContext(), this@OfflineHomeFragment)
                downloadedEpisodesList = view.findViewById(R.id.downloaded_episodes_list)
                downloadedEpisodesList.layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                downloadedEpisodesList.adapter = adapter
                // The cast does not copy, so the adapter holds the very list returned by
                // getDownloadedFiles.
                adapter.rowItems = episodes as ArrayList<Any>
                adapter.notifyDataSetChanged()
            }
            if (recordings.isNotEmpty()) {
                val adapter = DownloadedFileAdapter(requireContext(), this@OfflineHomeFragment)
                radioRecordingsList = view.findViewById(R.id.radio_recordings_list)
                radioRecordingsList.layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                radioRecordingsList.adapter = adapter
                adapter.rowItems = recordings as ArrayList<Any>
                adapter.notifyDataSetChanged()
            }
        }

    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle.
         */
        fun newInstance() = OfflineHomeFragment()
    }

    override fun onEpisodeItemClick(episode: Episode, position: Int) {
        player?.release()
        player?.stop()
        // The fourth argument is positional and sets isPlaying to true; the "Offline_Episode" type
        // lets observers tell episodes from recordings.
        offlineViewModel.offlineMediaPlayed.value = OfflineMediaPlayed(
            position = position,
            type = "Offline_Episode",
            item = episode,
            true
        )
    }

    override fun onRecordingItemClick(recording: Recording, position: Int) {
        player?.release()
        player?.stop()
        // Same as for episodes, but tagged "Offline_Station" with the Recording as the item.
        offlineViewModel.offlineMediaPlayed.value = OfflineMediaPlayed(
            position = position,
            type = "Offline_Station",
            item = recording,
            true
        )
    }

}
