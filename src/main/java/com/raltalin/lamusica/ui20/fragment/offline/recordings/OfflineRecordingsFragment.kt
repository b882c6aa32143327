/*
 * Shows the saved radio recordings in a vertical list, plays one of them at a time through the
 * player inherited from the base fragment, and removes them by position through deleteRecording.
 * Rows report play and pause taps back through the adapter's click listener, and the fragment is
 * also handed to a swipe-to-delete callback as its OnDeleteRecording. The adapter's itemPlaying
 * record is state shared by both sides: the fragment sets it when playback starts and shifts or
 * clears it on deletion, and the adapter reads it to decide which row shows its pause button and
 * seek bar.
 */
package com.raltalin.lamusica.ui20.fragment.offline.recordings

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.MediaItem
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.offline.OfflineBaseFragment
import com.raltalin.lamusica.ui20.fragment.offline.OfflineMediaPlayed
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.downloads.Recording
import java.io.File

class OfflineRecordingsFragment :
    OfflineBaseFragment(),
    RadioRecordingsAdapter.OnRecordingClickListener,
    OnDeleteRecording {

    /**
     * Only initialised when at least one recording exists, and the play and delete handlers assume
     * that has happened, since reading a lateinit property before it is set throws.
     */
    private lateinit var radioRecordingsAdapter: RadioRecordingsAdapter
    private lateinit var radioRecordingsList: RecyclerView

    companion object {
        fun newInstance() = OfflineRecordingsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.offline_recordings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read fresh from storage each time the view is created; with no recordings the list is
        // left with no adapter and no swipe handling.
        val downloadedFiles = UserPropertiesUtil.getDownloadedFiles(requireContext())

        if (downloadedFiles.recordings.isNotEmpty()) {
            radioRecordingsList = view.findViewById(R.id.radio_recordings_list)
            radioRecordingsAdapter = RadioRecordingsAdapter(requireContext(), this)
            radioRecordingsList.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            radioRecordingsList.adapter = radioRecordingsAdapter
            radioRecordingsAdapter.recordings = downloadedFiles.recordings
            radioRecordingsAdapter.notifyDataSetChanged()

            // The swipe callback gets this fragment as the OnDeleteRecording to call.
            val swipeHandler =
                ItemTouchHelper(SwipeToDeleteRecordingCallback(this@OfflineRecordingsFragment))
            swipeHandler.attachToRecyclerView(radioRecordingsList)
        }
    }

    override fun onRecordingPlayClick(
        recording: Recording,
        position: Int,
        seekBar: SeekBar,
    ) {
        // Tapping the loaded row again, or rebinding it, resumes instead of reloading: with row 2
        // playing, binding row 2 after a scroll only hands over its new seek bar and calls play if
        // the player was paused.
        if (radioRecordingsAdapter.itemPlaying.position == position &&
            (player?.currentMediaItem != null)
        ) {
            itemSeekBar = seekBar
            if (player?.isPlaying == false) {
                player?.play()
            }

            return
        }

        // Recordings are looked up by file name in the app's files directory, where the playback
        // service records them.
        val file =
            File(requireContext().filesDir, recording.fileName)
        // A missing file is skipped with no message, and the playing row is left as it was.
        if (file.exists()) {
            val mediaItem = MediaItem.fromUri(Uri.parse(file.path))
            player?.let {
                it.setMediaItem(mediaItem)
                it.prepare()
                it.play()
                itemSeekBar = seekBar
            }
            // Marks this row as the playing offline row, which the adapter checks in bind and in
            // its play listener.
            radioRecordingsAdapter.itemPlaying =
                OfflineMediaPlayed(position, "Offline_Station", recording, true)
        }

        // Switch the player to the media source built by the base fragment for the same file
        val sourceFile =
            File(requireContext().filesDir, recording.fileName)
        if (sourceFile.exists()) {
            player?.let {
                val uri = Uri.parse(sourceFile.path)
                val mediaSource = buildMediaSource(uri)
                it.setMediaSource(mediaSource)
                it.prepare()
                it.play()
                itemSeekBar = seekBar
            }
        }
    }

    /**
     * Only pauses, so the item stays loaded and the next play tap on this row takes the resume
     * path above.
     */
    override fun onRecordingPauseClick() {
        player?.pause()
    }

    override fun deleteRecording(position: Int) {
        val downloadedFiles = UserPropertiesUtil.getDownloadedFiles(requireContext())
        // The position must index the saved list; it lines up with the adapter's rows because this
        // method changes both together below.
        val recording = downloadedFiles.recordings[position]

        val file =
            File(requireContext().filesDir, recording.fileName)
        if (file.exists()) {
            file.delete()
            Toast.makeText(
                context,
                "${recording.title} ${resources.getString(R.string.download_deleted_message)}",
                Toast.LENGTH_LONG
            ).show()
        } else {
            Log.d("OfflineBaseFragment", "File not found")
        }

        // The entry is removed and saved even when the file was already gone, so a missing file
        // cannot leave a row that never goes away.
        downloadedFiles.recordings.removeAt(position)
        UserPropertiesUtil.saveDownloadedFiles(requireContext(), downloadedFiles)

        // The playing recording stops when it is deleted, and moves up a row when one above it is;
        // the rows below are bound again with their new positions.
        val itemPlaying = radioRecordingsAdapter.itemPlaying
        // With row 3 playing, deleting row 1 moves the record to position 2, while deleting row 3
        // stops the player and resets the record to its defaults.
        if (itemPlaying.position == position) {
            player?.stop()
            radioRecordingsAdapter.itemPlaying = OfflineMediaPlayed()
        } else if (itemPlaying.position > position) {
            radioRecordingsAdapter.itemPlaying = itemPlaying.copy(position = itemPlaying.position - 1)
        }
        radioRecordingsAdapter.recordings = downloadedFiles.recordings
        radioRecordingsAdapter.notifyItemRemoved(position)
        // Each row's click listeners capture their position at bind time, so the rows from the
        // deleted one onwards must be bound again; with 5 rows, deleting row 1 leaves 4 and
        // rebinds rows 1 to 3.
        radioRecordingsAdapter.notifyItemRangeChanged(position, downloadedFiles.recordings.size - position)
    }
}
