package com.raltalin.lamusica.ui20.dialog.auth

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.raltalin.lamusica.R

/**
 * Base of the sign-in and profile dialogs: each listens to its own views' clicks, and MainActivityV2
 * tells it, as its AuthCallback, how the task it started goes.
 */
abstract class AuthDialogFragment : DialogFragment(), View.OnClickListener, AuthCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, because the style has no effect once the
        // dialog exists.
        setStyle(STYLE_NORMAL, R.style.UserAuth_DialogFragment)
    }
}
