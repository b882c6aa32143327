/*
 * Shows an email-and-password login dialog in which every control routes clicks to one onClick
 * handler. That handler does one of three things: it validates the input and hands it to the
 * hosting MainActivityV2 for sign-in, it starts Facebook or Google sign-in there, or it swaps this
 * dialog for another auth dialog. The view fields are lateinit and assigned in onViewCreated, so
 * onClick and the task callbacks must only run after that. The activity receives this fragment
 * with each auth request. The overridden task callbacks then swap the action label for a spinner
 * and close the dialog.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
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

class LoginDialogFragment : AuthDialogFragment() {
    private lateinit var backButton: ImageView
    private lateinit var signUpButton: FrameLayout
    private lateinit var forgotPassword: TextView
    private lateinit var loginFacebook: ImageView
    private lateinit var loginGoogle: ImageView

    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText

    /**
     * The task callbacks toggle these two views, hiding the label while the spinner shows and the
     * reverse afterwards.
     */
    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The two-argument inflate attaches the layout to container when container is non-null and
        // then returns container rather than the inflated layout.
        return inflater.inflate(R.layout.login_dialog, container)
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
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
        // The typeface is reset before masking so the password field uses the default font. The
        // transformation method shows each typed character as a dot, while inputPassword.text
        // still holds the plain text read in onClick.
        inputPassword.typeface = Typeface.DEFAULT
        inputPassword.transformationMethod = PasswordTransformationMethod()
        buttonAction = view.findViewById(R.id.button_action)
        taskSpinner = view.findViewById(R.id.task_spinner)
    }

    override fun onClick(view: View?) {
        // Views are compared against the bound fields, so a click from any view not listed here
        // falls through with no effect.
        if(view == backButton) {
            val userAuthDialogFragment = UserAuthDialogFragment()
            // The new dialog is shown first under the UserAuth tag, and only then is this one
            // dismissed through the activity.
            userAuthDialogFragment.show((activity as MainActivityV2).supportFragmentManager, "UserAuth")
            (activity as MainActivityV2).dismissDialogFragment(this)
        } else if(view == signUpButton) {
            if(isValidEmail(inputEmail.text.toString()) && inputPassword.text.isNotEmpty()) {
                (activity as MainActivityV2).signInWithEmailAndPassword(inputEmail.text.toString(), inputPassword.text.toString(), this)
            } else {
                Toast.makeText(activity as MainActivityV2, resources.getString(R.string.check_valid_profile_data), Toast.LENGTH_SHORT).show()
            }
        } else if(view == forgotPassword) {
            val resetPasswordDialog = ResetPasswordDialog()
            resetPasswordDialog.show((activity as MainActivityV2).supportFragmentManager, "UserAuth")
            (activity as MainActivityV2).dismissDialogFragment(this)
        } else if (view == loginFacebook) {
            (activity as MainActivityV2).facebookSignIn(this)
        } else if (view == loginGoogle) {
            (activity as MainActivityV2).googleSignIn(this)
        }
    }

    /**
     * Returns false for null; otherwise the whole string must match Patterns.EMAIL_ADDRESS, since
     * matches() rejects a partial match such as an address followed by a space.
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
        // Posted through runOnUiThread so the callback may arrive on any thread; if the fragment
        // is detached, activity is null and the views are left unchanged.
        activity?.runOnUiThread {
            buttonAction.visibility = View.GONE
            taskSpinner.visibility = View.VISIBLE
        }
    }

    override fun onTaskComplete() {
        super.onTaskComplete()
        // Reverses the loading swap on the UI thread, with the same skip when activity is null.
        activity?.runOnUiThread {
            buttonAction.visibility = View.VISIBLE
            taskSpinner.visibility = View.GONE
        }
    }

    override fun onDismissDialog() {
        super.onDismissDialog()
        // Closes this dialog after the base class has handled the dismissal request.
        dismiss()
    }
}
