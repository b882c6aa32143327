/*
 * Shows a dialog that collects an email address. Once the address passes the platform email
 * pattern, the dialog asks the hosting activity to send a password reset email, passing this
 * fragment so that progress comes back through the overridden task callbacks. The back button
 * returns to the login dialog. Views are bound in onViewCreated, which must run before any click
 * or task callback touches them.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2

/**
 * The hosting activity is used for navigation and the reset request.
 */
class ResetPasswordDialog : AuthDialogFragment() {
    /**
     * Re-evaluated on every access and cast unconditionally, so any use while the fragment is
     * detached or hosted by another activity type throws.
     */
    private val mainActivity get() = activity as MainActivityV2
    private lateinit var backButton: ImageView
    private lateinit var resetButton: FrameLayout
    private lateinit var inputEmail: EditText

    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reset_password_dialog, container)
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
        backButton = view.findViewById(R.id.back_button)
        backButton.setOnClickListener(this)
        inputEmail = view.findViewById(R.id.input_email)
        resetButton = view.findViewById(R.id.reset)
        resetButton.setOnClickListener(this)
        buttonAction = view.findViewById(R.id.button_action)
        taskSpinner = view.findViewById(R.id.task_spinner)
    }

    override fun onClick(view: View?) {
        if(view == backButton) {
            // A fresh LoginDialogFragment is shown with the UserAuth tag before this dialog is
            // dismissed through the activity.
            LoginDialogFragment().show(mainActivity.supportFragmentManager, "UserAuth")
            mainActivity.dismissDialogFragment(this)
        } else if(view == resetButton) {
            // Only an address that matches the full pattern triggers a request; anything else,
            // including an empty field, shows the invalid_email toast.
            if (isValidEmail(inputEmail.text.toString())) {
                mainActivity.sendPasswordResetEmail(inputEmail.text.toString(), this)
            } else {
                // Uses context rather than the cast activity, so showing the toast does not go
                // through mainActivity.
                Toast.makeText(context, resources.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same rule as the login dialog's check: null gives false, otherwise the whole string must
     * match.
     */
    private fun isValidEmail(email: String?): Boolean {
        return if(email != null) {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        } else {
            false
        }
    }

    override fun onTaskLoading() {
        super.onTaskLoading()
        // Hides the reset label and shows the spinner on the UI thread; this is skipped when
        // activity is null.
        activity?.runOnUiThread {
            buttonAction.visibility = View.GONE
            taskSpinner.visibility = View.VISIBLE
        }
    }

    override fun onTaskComplete() {
        super.onTaskComplete()
        activity?.runOnUiThread {
            // Restores the label and hides the spinner once the task finishes.
            buttonAction.visibility = View.VISIBLE
            taskSpinner.visibility = View.GONE
        }
    }

    override fun onDismissDialog() {
        super.onDismissDialog()
        // Closes the dialog after the base class handles the dismissal request.
        dismiss()
    }

}
