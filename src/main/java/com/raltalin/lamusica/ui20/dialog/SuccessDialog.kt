/*
 * A plain alert built in onCreateDialog with only a message and an OK button, whose null listener
 * just closes it. The fragment manager restores it after rotation.
 */
package com.raltalin.lamusica.ui20.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R

/**
 * Confirms that the contest participation was registered.
 */
class SuccessDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.contest_participation_success)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
