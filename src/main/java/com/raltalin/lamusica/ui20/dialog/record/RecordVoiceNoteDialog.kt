/*
 * Records a voice note from the microphone into a fixed file in the external cache directory, lets
 * the user play it back, and hands it to the hosting activity to send for the given content id and
 * type. Recording is press-and-hold: a press starts a MediaRecorder and a 20-second cap timer, and
 * a release schedules the stop one second later. While recording or playing, station audio is
 * paused through the activity's view model and the optional callback, and it is resumed afterwards
 * only if it was playing before. The screen moves from the record layout, to the send layout with
 * playback controls, to a thanks state.
 */
package com.raltalin.lamusica.ui20.dialog.record

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.fragment.player.video.RecordVoiceNoteCallback
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.PersistentStorage
import java.io.File
import java.io.IOException

/**
 * The callback has a default, so the dialog can be built with no arguments; its pause and resume
 * calls are then skipped.
 */
class RecordVoiceNoteDialog(val recordVoiceNoteCallback: RecordVoiceNoteCallback? = null) : DialogFragment(),
    View.OnClickListener {
    companion object {
        const val TAG = "RecordVoiceNoteDialog"
    }

    private lateinit var dismissButton: ImageView
    private lateinit var pauseButton: ImageView
    private lateinit var playButton: ImageView
    private lateinit var sendButton: FrameLayout
    private lateinit var recordAgainButton: FrameLayout
    private lateinit var recordButton: ImageButton
    private lateinit var recordingWave: LottieAnimationView
    private lateinit var recordingWaveBackground: FrameLayout
    private lateinit var recordLayout: LinearLayout
    private lateinit var sendLayout: LinearLayout
    private lateinit var sendMessage: TextView
    private lateinit var stationImage: ImageView
    private lateinit var waveLayout: FrameLayout
    private lateinit var backToStationMessage: TextView
    private lateinit var backToStation: FrameLayout
    /**
     * recorder and player are non-null only while an instance exists, and onStop releases both.
     */
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var fileName: String = ""
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds at most the one delayed stop posted on release; a new press clears it.
     */
    private val stopHandler = Handler(Looper.getMainLooper())
    /**
     * Stays true during the one-second grace after release, which is how a new press knows to
     * continue rather than restart.
     */
    private var isRecording: Boolean = false
    lateinit var mainActivityViewModel: MainActivityViewModel
    private var contentId: String = ""
    private var contentType: String = ""
    /**
     * Written by handleAudioState and read by resumeAudioState, so each pause decision overwrites
     * the flag from the previous one.
     */
    var stationWasPlaying: Boolean = false

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, so the full-screen size is applied here rather
        // than in onCreate.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, so it is set here.
        setStyle(STYLE_NORMAL, R.style.UserAuth_DialogFragment)
        // On this early return countDownTimer stays null, and its null-safe start and cancel calls
        // then do nothing.
        if (activity == null) return
        // Scoped to the activity, so this is the same instance, with the same music service
        // connection, that the activity uses.
        mainActivityViewModel = ViewModelProvider(
            requireActivity(),
            InjectorUtils.provideMainActivityViewModel(requireContext())
        ).get(MainActivityViewModel::class.java)
        // Stops a recording that is still running after 20 seconds
        countDownTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // The timer is started only in startRecording, and a press during the grace window
            // does not call that. A recording continued by a re-press therefore still stops 20 s
            // after its first press.
            override fun onFinish() {
                if (isRecording) {
                    Log.d(TAG, "Stop from reach max time recording")
                    stopRecording()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.record_voice_note, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every recording uses the same name, so a new one overwrites the last.
        fileName = "${activity?.externalCacheDir?.absolutePath}/voice_note.m4a"
        // Both arguments are required, and !! throws if either is missing.
        contentId = arguments?.getString("content_id")!!
        contentType = arguments?.getString("content_type")!!
        Log.d("ListenerProfile", "content id: $contentId")
        val contentTitle = arguments?.getString("content_title")
        val contentImage = arguments?.getString("content_image")
        Log.d("ListenerProfile", "content_type: " + arguments?.getString("content_type"))
        recordLayout = view.findViewById(R.id.record_layout)
        sendLayout = view.findViewById(R.id.send_layout)
        sendLayout.visibility = View.GONE
        recordAgainButton = view.findViewById(R.id.record_again_button)
        recordAgainButton.setOnClickListener(this)
        sendButton = view.findViewById(R.id.send_button)
        sendButton.setOnClickListener(this)
        playButton = view.findViewById(R.id.play_button)
        playButton.setOnClickListener(this)
        pauseButton = view.findViewById(R.id.pause_button)
        pauseButton.setOnClickListener(this)
        dismissButton = view.findViewById(R.id.dismiss_button)
        dismissButton.setOnClickListener(this)
        sendMessage = view.findViewById(R.id.send_message)
        stationImage = view.findViewById(R.id.station_image)
        waveLayout = view.findViewById(R.id.wave_layout)
        backToStation = view.findViewById(R.id.back_to_station)
        backToStation.setOnClickListener(this)
        backToStation.visibility = View.GONE
        backToStationMessage = view.findViewById(R.id.back_to_station_message)
        recordingWaveBackground = view.findViewById(R.id.recording_wave_background)
        recordingWaveBackground.visibility = View.GONE
        recordingWave = view.findViewById(R.id.recording_wave)
        stopWaveAnimation()
        recordButton = view.findViewById(R.id.record_button)
        recordButton.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (isRecording) {
                    // Cancels the pending delayed stop, so the recorder keeps writing to the same
                    // file.
                    stopHandler.removeCallbacksAndMessages(null)
                } else {
                    Log.d(TAG, "startRecording")
                    startRecording()
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                if (isRecording) {
                    Log.d(TAG, "Stop from released record button")
                    // The stop is posted one second after release, so the last second of speech is
                    // kept; isRecording is still true until then, so a second press in that window
                    // cancels the pending stop and continues the running recording.
                    stopHandler.postDelayed({ stopRecording() }, 1000)
                }
            }
            // Returning false leaves the event to the button's own touch handling as well.
            false
        }
        // The fallback request retries the same URL over http. contentImage!! is evaluated while
        // the request is built, so a missing content_image throws here.
        Glide.with(requireContext()).load(contentImage)
            .error(Glide.with(requireContext()).load(contentImage!!.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(stationImage)
        sendMessage.text =
            "${resources.getString(R.string.send_voice_note_message)} $contentTitle"
        backToStationMessage.text =
            "${resources.getString(R.string.back_to_station)} $contentTitle"
    }

    /**
     * Dispatches by view identity against the buttons found in onViewCreated.
     */
    override fun onClick(v: View?) {
        if (v == dismissButton) {
            dismiss()
        } else if (v == recordAgainButton) {
            // The file is not deleted; the next recording overwrites it.
            stopPlaying()
            stopWaveAnimation()
            recordingWaveBackground.visibility = View.GONE
            recordLayout.visibility = View.VISIBLE
            sendLayout.visibility = View.GONE
        } else if (v == sendButton) {
            // Points to the same path as fileName.
            val voiceNote = File(activity?.externalCacheDir?.absolutePath, "voice_note.m4a")
            if (voiceNote.exists()) {
                val mainActivity = activity as MainActivityV2
                // Saves the send time as whole seconds since the epoch, stored as a string.
                PersistentStorage.getInstance(requireContext()).setStringPreference(
                    "last_voicenote_date", (System.currentTimeMillis() / 1000).toString()
                )
                mainActivity.sendVoiceNote(voiceNote, contentId, contentType)
            }
            // The thanks state is shown whether or not a file existed to send.
            showThanksMessage()
        } else if (v == playButton) {
            // The station is paused before playback begins, so both never sound together.
            togglePlayPauseButton(play = true)
            handleAudioState()
            startPlaying()
        } else if (v == pauseButton) {
            togglePlayPauseButton(play = false)
            // Pausing does not resume the station; that happens only on completion or on a
            // playback error.
            pausePlaying()
        } else if (v == backToStation) {
            dismiss()
        }
    }

    private fun togglePlayPauseButton(play: Boolean) {
        playButton.visibility = if (play) View.GONE else View.VISIBLE
        pauseButton.visibility = if (play) View.VISIBLE else View.GONE
    }

    private fun showThanksMessage() {
        // Hides every control and reuses the send message view for the thanks text.
        waveLayout.visibility = View.GONE
        recordLayout.visibility = View.GONE
        sendLayout.visibility = View.GONE
        backToStation.visibility = View.VISIBLE
        sendMessage.text = resources.getString(R.string.thanks_message)
    }

    private fun stopWaveAnimation() {
        Log.d(TAG, "stopWaveAnimation")
        // Cancelling, rewinding to frame 0 and pausing leaves the animation still on its first
        // frame.
        recordingWave.cancelAnimation()
        recordingWave.frame = 0
        recordingWave.pauseAnimation()
    }

    private fun startRecording() {
        // State, timer, station pause and animation start before prepare, and the IOException
        // branch undoes each of them.
        isRecording = true
        countDownTimer?.start()
        handleAudioState()
        recordingWave.playAnimation()
        recorder = MediaRecorder().apply {
            // MediaRecorder needs this order: audio source, output format, then output file and
            // encoder, all before prepare.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(fileName)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            try {
                prepare()
            } catch (e: IOException) {
                Log.e(TAG, "prepare() failed")
                release()
                isRecording = false
                countDownTimer?.cancel()
                resumeAudioState()
                stopWaveAnimation()
                // apply is inline, so this return leaves startRecording itself, and recorder is
                // never assigned the released instance.
                return
            }
            start()
        }
    }

    private fun stopRecording() {
        Log.d(TAG, "stopRecording")
        // The UI switches to the send layout before the recorder stops, so it changes even if stop
        // throws.
        isRecording = false
        countDownTimer?.cancel()
        resumeAudioState()
        recordingWave.pauseAnimation()
        recordingWaveBackground.visibility = View.VISIBLE
        sendLayout.visibility = View.VISIBLE
        recordLayout.visibility = View.GONE
        try {
            // stop throws a RuntimeException when no valid audio was captured. Release is then
            // skipped, and recorder stays set until onStop releases it.
            recorder?.stop()
            recorder?.release()
            recorder = null
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * A null player means none exists or the last one was released, so a new one is built from the
     * file; otherwise a paused player resumes where it stopped.
     */
    private fun startPlaying() {
        if (player == null) {
            player = MediaPlayer().apply {
                try {
                    // On completion the player is released, so the next play builds a new one from
                    // the start of the file.
                    setOnCompletionListener {
                        stopPlaying()
                        togglePlayPauseButton(play = false)
                        resumeAudioState()
                    }
                    val file = File(activity?.externalCacheDir?.absolutePath, "voice_note.m4a")
                    if (file.exists()) {
                        val fileSizeInBytes = file.length()
                        // Integer division truncates: 500000 bytes gives 488 KB and 0 MB.
                        val fileSizeInKB = fileSizeInBytes / 1024
                        val fileSizeInMB = fileSizeInKB / 1024
                        Log.d(TAG, "fileSizeInKB: $fileSizeInKB KB")
                        Log.d(TAG, "fileSizeInMB: $fileSizeInMB MB")
                    }
                    setDataSource(fileName)
                    prepare()
                    start()
                } catch (e: IOException) {
                    Log.e(TAG, "prepare() failed")
                    // This return leaves startPlaying, so player stays null and the next tap tries
                    // again.
                    release()
                    togglePlayPauseButton(play = false)
                    resumeAudioState()
                    return
                }
            }
        } else if (player?.isPlaying == false) {
            player?.start()
        }
    }

    private fun pausePlaying() {
        if (player != null && player?.isPlaying == true) {
            player?.pause()
        }
    }

    /**
     * Nulling player after release is what makes startPlaying build a fresh one.
     */
    private fun stopPlaying() {
        player?.release()
        player = null
    }

    override fun onStop() {
        super.onStop()
        // Releases without calling stop, freeing the microphone and decoder once the dialog is no
        // longer visible.
        recorder?.release()
        recorder = null
        player?.release()
        player = null
    }

    private fun handleAudioState() {
        // If no playback state is known yet, stationWasPlaying keeps its previous value.
        val currentState = mainActivityViewModel.musicServiceConnection.playbackState.value
        currentState?.let {
            // Buffering counts as playing, so a station that is still loading is paused and later
            // resumed.
            if (it.state == PlaybackStateCompat.STATE_BUFFERING || it.state == PlaybackStateCompat.STATE_PLAYING) {
                stationWasPlaying = true
                mainActivityViewModel.pauseContent()
            } else {
                stationWasPlaying = false
            }
        }
        // The callback is told to pause on every call, whatever the station state.
        recordVoiceNoteCallback?.onPauseContent()
    }

    private fun resumeAudioState() {
        // Restarts the station only if handleAudioState found it buffering or playing; the
        // callback's resume call always runs.
        if (stationWasPlaying) {
            mainActivityViewModel.playContent()
        }
        recordVoiceNoteCallback?.onResumeContent()
    }
}
