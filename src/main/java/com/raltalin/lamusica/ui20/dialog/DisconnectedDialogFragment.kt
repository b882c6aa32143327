package com.raltalin.lamusica.ui20.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.OfflineActivity

/**
 * Tells the user the device is offline. The user cannot dismiss it: the screen that shows it
 * removes it when the network returns. Its button opens the offline mode.
 */
class DisconnectedDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and outside touches don't close it; only code can dismiss it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_disconnected, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.offline_mode).setOnClickListener {
            // The dialog stays up beneath the offline screen.
            startActivity(Intent(requireContext(), OfflineActivity::class.java))
        }
    }
}
