package com.raltalin.lamusica.ui20.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R

/**
 * Tells the user the device is offline. The user cannot dismiss it: the screen that shows it
 * removes it when the network returns.
 */
class DisconnectedDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_disconnected, container, false)
    }
}
