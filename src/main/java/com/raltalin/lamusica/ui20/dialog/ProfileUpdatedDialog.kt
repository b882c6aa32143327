/*
 * Builds the alert in onCreateDialog, so the fragment manager recreates it after a configuration
 * change. The OK button has a null listener and only closes the dialog.
 */
package com.raltalin.lamusica.ui20.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R

/**
 * Confirms that the user's profile was saved.
 */
class ProfileUpdatedDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.profile_updated)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
