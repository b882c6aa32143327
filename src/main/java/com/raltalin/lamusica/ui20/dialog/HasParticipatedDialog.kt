package com.raltalin.lamusica.ui20.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R

/**
 * Tells the user they already take part in the contest named in the arguments (CONTEST_TITLE).
 */
class HasParticipatedDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments the title is null and no title shows. With the key missing, the title
        // is empty.
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString(CONTEST_TITLE, ""))
            .setMessage(R.string.contest_has_participated)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
