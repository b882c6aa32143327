package com.raltalin.lamusica.ui20.dialog.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R

/**
 * Shown in place of RecordVoiceNoteDialog while the wait between voice notes has not passed yet:
 * it tells the time left, "remaining_time" of the arguments (HH:MM:SS).
 */
class RemainingTimeVoiceNote : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.remaining_time_voice_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.remaining_time).text =
            "${resources.getString(R.string.remaining_time_message)} ${arguments?.getString("remaining_time")}"
        // The close button dismisses. Back and outside touches still close it too, since it stays
        // cancelable.
        view.findViewById<ImageView>(R.id.dismiss_button).setOnClickListener { dismiss() }
    }
}
