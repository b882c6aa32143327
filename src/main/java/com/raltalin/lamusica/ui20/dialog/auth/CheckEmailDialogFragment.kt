/*
 * Inflates the check-email layout and closes itself when its close button is tapped. The base
 * class supplies the click-listener role that this fragment registers itself for.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.raltalin.lamusica.R

/**
 * Auth dialog that tells the user to check their email. Its only control is a close button.
 */
class CheckEmailDialogFragment : AuthDialogFragment() {
    private lateinit var dismissButton: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.check_email_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dismissButton = view.findViewById(R.id.dismiss_button)
        dismissButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Any other view sent to this listener is ignored.
        if (v == dismissButton) {
            dismiss()
        }
    }
}
