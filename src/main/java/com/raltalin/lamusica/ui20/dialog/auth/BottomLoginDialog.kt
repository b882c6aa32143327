/*
 * Bottom-sheet login form that checks the email and password locally and hands every sign-in route
 * (email, Facebook, Google) to MainActivityV2, passing itself as the AuthCallback. The activity
 * reports back through onTaskLoading and onTaskComplete, which swap the action label for a Lottie
 * spinner on the UI thread. It also calls onDismissDialog, which closes the sheet. The back and
 * forgot-password taps replace this sheet with another dialog.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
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

/**
 * Each click path casts the activity to MainActivityV2, so this dialog must be hosted there.
 */
class BottomLoginDialog : BottomSheetDialogFragment(), View.OnClickListener, AuthCallback {
    private lateinit var backButton: ImageView
    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText
    private lateinit var signUpButton: FrameLayout
    private lateinit var forgotPassword: TextView
    private lateinit var loginFacebook: ImageView
    private lateinit var loginGoogle: ImageView
    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.login_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(R.id.back_button)
        backButton.setOnClickListener(this)
        inputEmail = view.findViewById(R.id.input_email)
        inputPassword = view.findViewById(R.id.input_password)
        signUpButton = view.findViewById(R.id.sign_up)
        signUpButton.setOnClickListener(this)
        forgotPassword = view.findViewById(R.id.forgot_password)
        forgotPassword.setOnClickListener(this)
        loginFacebook = view.findViewById(R.id.login_facebook)
        loginFacebook.setOnClickListener(this)
        loginGoogle = view.findViewById(R.id.login_google)
        loginGoogle.setOnClickListener(this)
        // The password is masked by the transformation method, with the default typeface set
        // explicitly.
        inputPassword.typeface = Typeface.DEFAULT
        inputPassword.transformationMethod = PasswordTransformationMethod()
        buttonAction = view.findViewById(R.id.button_action)
        taskSpinner = view.findViewById(R.id.task_spinner)
    }

    /**
     * The clicked view is compared against the stored views, and any other or null view does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            backButton -> {
                // The next dialog is shown before this one is dismissed, so the sheets swap in
                // place.
                BottomUserAuthDialog().show((activity as MainActivityV2).supportFragmentManager, "BottomUserAuthDialog")
                this.dismiss()
            }
            signUpButton -> {
                if (isValidEmail(inputEmail.text.toString())
                    && inputPassword.text.isNotEmpty())
                    (activity as MainActivityV2).signInWithEmailAndPassword(inputEmail.text.toString(), inputPassword.text.toString(), this)
                else
                    Toast.makeText(
                        activity as MainActivityV2,
                        resources.getString(R.string.check_valid_profile_data),
                        Toast.LENGTH_SHORT
                    ).show()
            }
            forgotPassword -> {
                // Request a password reset
                BottomResetPasswordDialog().show((activity as MainActivityV2).supportFragmentManager, "BottomResetPasswordDialog")
                this.dismiss()
            }
            loginFacebook -> (activity as MainActivityV2).facebookSignIn(this)
            loginGoogle -> (activity as MainActivityV2).googleSignIn(this)
        }
    }

    private fun isValidEmail(email: String?): Boolean {
        // A null email is rejected, and otherwise the whole string must match
        // Patterns.EMAIL_ADDRESS.
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun onTaskLoading() {
        super.onTaskLoading()
        (activity)?.runOnUiThread {
            buttonAction.visibility = View.GONE
            taskSpinner.visibility = View.VISIBLE
        }
    }

    override fun onTaskComplete() {
        super.onTaskComplete()
        (activity)?.runOnUiThread {
            buttonAction.visibility = View.VISIBLE
            taskSpinner.visibility = View.GONE
        }
    }

    override fun onDismissDialog() {
        super.onDismissDialog()
        // The activity uses this to close the sheet once sign-in no longer needs it.
        dismiss()
    }

    companion object {
        const val TAG = "BottomLoginDialog"
    }
}
