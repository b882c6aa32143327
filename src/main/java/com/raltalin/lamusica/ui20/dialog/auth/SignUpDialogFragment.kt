/*
 * Shows a sign-up dialog that checks an email and password and, when both pass, hands them to the
 * hosting MainActivityV2 to create the account. Views are bound in onViewCreated, and from then on
 * a text watcher on the password field updates four rule indicators as the user types. Clicks on
 * the back and sign-up views both reach the overridden onClick: back swaps to
 * UserAuthDialogFragment, and sign-up runs validation. The loading, complete and dismiss overrides
 * swap the button label for the spinner, swap it back, or close the dialog.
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
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2

class SignUpDialogFragment : AuthDialogFragment() {

    /**
     * Every lateinit view field is assigned only in onViewCreated, and reading one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var backButton : ImageView
    private lateinit var inputEmail : EditText
    private lateinit var inputPassword : EditText
    private lateinit var signUpButton : FrameLayout
    private lateinit var emailError : ImageView
    private lateinit var passwordError : ImageView
    private lateinit var invalidEmail : LinearLayout
    private lateinit var passwordCheckers : LinearLayout
    private lateinit var passwordLengthCheker : ImageView
    private lateinit var passwordNumberChecker : ImageView
    private lateinit var passwordCapitalChecker : ImageView
    private lateinit var passwordSpecialChecker : ImageView
    private lateinit var buttonAction : TextView
    private lateinit var taskSpinner : LottieAnimationView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sign_up_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        backButton = view.findViewById(R.id.back_button)
        // Registering the fragment itself as listener is what lets onClick tell the buttons apart
        // by reference identity.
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

        
        inputPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The checkers appear only from the third character on. Nothing hides or refreshes
                // them below that, so deleting back to two characters leaves the last indicator
                // icons showing.
                if (s.length > 2) {
                    passwordCheckers.visibility = View.VISIBLE
                    checkPassword(s.toString())
                }
            }
            override fun afterTextChanged(s: Editable) {
                
            }
        })


        // Resets the font to the default and re-applies masking, so the password field stays
        // masked and looks like the email field.
        inputPassword.typeface = Typeface.DEFAULT
        inputPassword.transformationMethod = PasswordTransformationMethod()

    }

    override fun onClick(v: View?) {
        when {
            (v === backButton) -> {
                // The back flow shows UserAuthDialogFragment first, then lets the activity drop
                // this dialog, then dismisses it. It requires the host to be MainActivityV2,
                // because the cast throws otherwise.
                var dialogFragment = UserAuthDialogFragment()
                (activity as MainActivityV2).let {
                    dialogFragment.show(it.supportFragmentManager, "UserAuth")
                     it.dismissDialogFragment(this)
                }
                dismiss()

            }
            (v === signUpButton) -> {
                // passwordError reflects both checks together, so a valid password with an invalid
                // email still shows it.
                if (isValidPassword(inputPassword.text.toString()) && isValidEmail(inputEmail.text.toString())) {
                    passwordError.visibility = View.GONE

                    (activity as MainActivityV2).let {
                        it.createUserWithEmailAndPassword(inputEmail.text.toString(), inputPassword.text.toString(), this)
                    }

                } else {
                    passwordError.visibility = View.VISIBLE

                }

                // The email check runs on its own after the combined check, so the email markers
                // are set on every click, whatever the password state.
                if (isValidEmail(inputEmail.text.toString())) {
                    emailError.visibility = View.GONE
                    invalidEmail.visibility = View.GONE

                } else {
                    emailError.visibility = View.VISIBLE
                    invalidEmail.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Each rule gets its own indicator icon. For "Abc1", length, capital and number show OK, and
     * special shows error because none of @#$%^&+= is present.
     */
    private fun checkPassword(pass: String?) {
        pass?.let {
             // Check the patern
            var capitalLetter = Regex("^(?=.*[A-Z]).{1,}$").find(pass) != null
            var number = Regex("^(?=.*[0-9]).{1,}$").find(pass) != null
            var specialCharacter = Regex("^(?=.*[@#\$%^&+=]).{1,}$").find(pass) != null
            // The length rule also forbids whitespace: "ab cd" has five characters but fails.
            var length = Regex("^(?=\\S+\$).{4,25}\$").find(pass) != null

            // Check lenght
            if (length) { passwordLengthCheker.setImageResource(R.drawable.ic_ok_checker) }
            else { passwordLengthCheker.setImageResource(R.drawable.ic_error_checker) }

            if (capitalLetter) { passwordCapitalChecker.setImageResource(R.drawable.ic_ok_checker) }
            else { passwordCapitalChecker.setImageResource(R.drawable.ic_error_checker) }

            if (number) { passwordNumberChecker.setImageResource(R.drawable.ic_ok_checker) }
            else { passwordNumberChecker.setImageResource(R.drawable.ic_error_checker) }

            if (specialCharacter) { passwordSpecialChecker.setImageResource(R.drawable.ic_ok_checker) }
            else { passwordSpecialChecker.setImageResource(R.drawable.ic_error_checker) }

            Log.d("UserAuth", "isValidPassword - capitalLetter: $capitalLetter number: $number specialCharacter: $specialCharacter length: $length")

        }
    }

    /**
     * A null email counts as invalid; otherwise the platform's EMAIL_ADDRESS pattern must match
     * the whole string.
     */
    private fun isValidEmail(email: String?): Boolean {
        email?.let {
            return Patterns.EMAIL_ADDRESS.matcher(it).matches()
        }
        return false
    }

    /**
     * This check also requires a lowercase letter, which no indicator shows. "ABC1@" ticks all
     * four checkers yet fails here.
     */
    private fun isValidPassword(password: String?): Boolean {
        password?.let {
            return Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\S+\$).{4,25}\$").find(
                password) != null
        }
        return false
    }


    override fun onTaskLoading() {
        super.onTaskLoading()

        // If the fragment is detached, activity is null and the spinner swap is skipped. Posting
        // to the UI thread allows this to be called from another thread.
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

    /**
     * Closes this dialog after the base class's own handling.
     */
    override fun onDismissDialog() {
        super.onDismissDialog()

        dismiss()
    }
}
