/*
 * Bottom-sheet dialog that takes an e-mail address and passes it to the host activity's
 * sendPasswordResetEmail, with itself as the AuthCallback. Views are looked up in onViewCreated,
 * so clicks and callbacks must not come before it. While the request runs, onTaskLoading and
 * onTaskComplete swap the button label for a spinner and back, and onDismissDialog lets the caller
 * close the sheet.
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2

class BottomResetPasswordDialog : BottomSheetDialogFragment(), View.OnClickListener, AuthCallback {
    private lateinit var backButton : ImageView
    private lateinit var inputEmail : EditText
    private lateinit var resetButton : FrameLayout
    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than in onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.reset_password_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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
            val bottomLoginDialog = BottomLoginDialog()
            (activity as MainActivityV2).run { bottomLoginDialog.show(supportFragmentManager, "BottomLoginDialog") }
            dismiss()
        } else if (view == resetButton) {
            if(isValidEmail(inputEmail.text.toString())) {
                (activity as MainActivityV2).run {
                    // Inside run the receiver is the activity, so the labelled this is needed to
                    // pass the dialog as the callback.
                    sendPasswordResetEmail(inputEmail.text.toString(), this@BottomResetPasswordDialog) }
            } else {
                Toast.makeText(context, resources.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun isValidEmail(email: String?) =
        email?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() } ?: false

    override fun onTaskLoading() {
        super.onTaskLoading()
        // Posting to the UI thread lets the callback come from any thread; if the fragment is
        // detached, activity is null and the views are left unchanged.
        activity?.runOnUiThread {
            buttonAction.visibility = View.GONE
            taskSpinner.visibility = View.VISIBLE
        }
    }

    override fun onTaskComplete() {
        super.onTaskComplete()
        activity?.runOnUiThread {
            buttonAction.visibility = View.VISIBLE
            taskSpinner.visibility = View.GONE
        }
    }

    override fun onDismissDialog() {
        dismiss()
    }

    companion object {
        const val TAG = "BottomResetPasswordDialog"
    }
}
