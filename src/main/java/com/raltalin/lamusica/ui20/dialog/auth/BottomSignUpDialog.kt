/*
 * Bottom-sheet sign-up form that checks an e-mail and password locally before passing them to the
 * host activity's createUserWithEmailAndPassword, with itself as the AuthCallback. A text watcher
 * on the password field reruns checkPassword on each edit and sets four indicator icons for
 * length, capital letter, digit and special character. On submit, isValidPassword and isValidEmail
 * decide whether the request is made and which error marks are shown. The AuthCallback methods
 * swap the button label for a spinner and back, and onDismissDialog closes the sheet.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2

import java.util.regex.Pattern

class BottomSignUpDialog : BottomSheetDialogFragment(), View.OnClickListener, AuthCallback {
    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText
    private lateinit var emailError: ImageView
    private lateinit var passwordError: ImageView
    private lateinit var invalidEmail: LinearLayout
    private lateinit var passwordLengthCheker: ImageView
    private lateinit var passwordNumberChecker: ImageView
    private lateinit var passwordCapitalChecker: ImageView
    private lateinit var passwordSpecialChecker: ImageView
    private lateinit var passwordCheckers: LinearLayout

    private lateinit var backButton: ImageView
    private lateinit var signUpButton: FrameLayout
    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied in onCreate because setStyle must come before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sign_up_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton = view.findViewById<ImageView>(R.id.back_button)
        backButton.setOnClickListener(this)
        inputEmail = view.findViewById(R.id.input_email)
        inputPassword = view.findViewById(R.id.input_password)
        signUpButton = view.findViewById(R.id.sign_up)
        signUpButton.setOnClickListener(this)
        emailError = view.findViewById(R.id.email_error)
        passwordError = view.findViewById(R.id.password_error)
        invalidEmail = view.findViewById(R.id.invalid_email)
        passwordLengthCheker = view.findViewById(R.id.password_length_checker)
        passwordNumberChecker = view.findViewById(R.id.password_number_checker)
        passwordCapitalChecker = view.findViewById(R.id.password_capital_checker)
        passwordSpecialChecker = view.findViewById(R.id.password_special_checker)
        passwordCheckers = view.findViewById(R.id.password_chekers)
        buttonAction = view.findViewById(R.id.button_action)
        taskSpinner = view.findViewById(R.id.task_spinner)

        inputPassword.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {  }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Indicators are shown and refreshed only once the text has at least three
                // characters; deleting back to two or fewer leaves them as they were last set.
                if(s.length > 2) {
                    passwordCheckers.visibility = View.VISIBLE
                    checkPassword(s.toString())
                }
            }
            override fun afterTextChanged(s: Editable) {}

        })
        // Keeps the regular typeface for the field, while the transformation method masks each
        // typed character.
        inputPassword.typeface = Typeface.DEFAULT
        inputPassword.transformationMethod = PasswordTransformationMethod()
    }

    override fun onClick(view: View?) {
        if(view == backButton) {
            val bottomLoginDialog = BottomUserAuthDialog()
            (activity as MainActivityV2).run { bottomLoginDialog.show(supportFragmentManager, "BottomUserAuthDialog") }
            dismiss()
        } else if (view == signUpButton) {
            if(isValidPassword(inputPassword.text.toString()) && isValidEmail(inputEmail.text.toString())) {
                passwordError.visibility = View.GONE
                (activity as MainActivityV2).createUserWithEmailAndPassword(
                    inputEmail.text.toString(),
                    inputPassword.text.toString(),
                    this)
            } else {
                passwordError.visibility = View.VISIBLE
            }

            // The e-mail marks are set on their own, after the request decision, so they reflect
            // the address even when only the password failed.
            if(isValidEmail(inputEmail.text.toString())) {
                emailError.visibility = View.GONE
                invalidEmail.visibility = View.GONE
            } else {
                emailError.visibility = View.VISIBLE
                invalidEmail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Null does nothing. Each rule is matched separately so that each indicator can show ok or
     * error on its own; the ^ and $ anchors make find() test the whole string.
     */
    private fun checkPassword(password: String?) {
        password?.let { pass ->
            val validPasswordLength = Pattern.compile("^(?=\\S+$).{4,25}$").matcher(pass).find()
            passwordLengthCheker.setImageResource(
                if(validPasswordLength) R.drawable.ic_ok_checker
                else R.drawable.ic_error_checker
            )

            val capitalLetter = Pattern.compile("^(?=.*[A-Z]).{1,}$").matcher(pass).find()
            passwordCapitalChecker.setImageResource(
                if(capitalLetter) R.drawable.ic_ok_checker
                else R.drawable.ic_error_checker
            )

            val number = Pattern.compile("^(?=.*[0-9]).{1,}$").matcher(pass).find()
            passwordNumberChecker.setImageResource(
                if(number) R.drawable.ic_ok_checker
                else R.drawable.ic_error_checker
            )

            // Only @ # $ % ^ & + = count as special characters, so "Pass1!" sets this indicator to
            // error.
            val specialCharacter = Pattern.compile("^(?=.*[@#$%^&+=]).{1,}$").matcher(pass).find()
            passwordSpecialChecker.setImageResource(
                if(specialCharacter) R.drawable.ic_ok_checker
                else R.drawable.ic_error_checker
            )
            // Logs only the four results, never the password text itself.
            Log.d("UserAuth", "isValidPassword - capitalLetter: $capitalLetter number: $number specialCharacter: $specialCharacter length: $validPasswordLength")
        }
    }

    /**
     * Null gives false; otherwise the whole string must match the platform e-mail pattern.
     */
    private fun isValidEmail(email: String?) =
        email?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() } ?: false

    // Needs a digit, a lower-case and a capital letter, a special character, no whitespace and 4 to 25 characters
    private fun isValidPassword(password: String?) =
        password?.let { pass ->
            Pattern.compile(
                "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,25}$"
            ).matcher(pass).find()
        } ?: false

    override fun onTaskLoading() {
        super.onTaskLoading()
        // Posted to the UI thread so the callback may arrive from any thread; while detached,
        // activity is null and nothing changes.
        activity?.runOnUiThread {
            buttonAction.visibility = View.GONE
            taskSpinner.visibility = View.VISIBLE
        }
    }

    override fun onTaskComplete() {
        super.onTaskComplete()
        // Restores the button label and hides the spinner, undoing onTaskLoading whatever the
        // result of the task.
        activity?.runOnUiThread {
            buttonAction.visibility = View.VISIBLE
            taskSpinner.visibility = View.GONE
        }
    }

    override fun onDismissDialog() {
        dismiss()
    }

    companion object {
        const val TAG = "BottomSignUpDialog"
    }
}
