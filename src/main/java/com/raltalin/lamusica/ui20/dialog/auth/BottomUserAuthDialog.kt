/*
 * Shows a bottom-sheet sign-in menu and sends each choice either to the host activity or to
 * another auth sheet. onViewCreated binds each control and registers this fragment as their shared
 * click listener, so onClick tells taps apart by comparing the clicked view with the stored
 * fields. Social sign-in goes to MainActivityV2 with this fragment passed as the AuthCallback, and
 * sign-up and login replace this sheet with a new one. The disclaimer text carries two tappable
 * spans that open page URLs from the remote config in a browser.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2

class BottomUserAuthDialog : BottomSheetDialogFragment(), View.OnClickListener, AuthCallback {
    /**
     * Bound in onViewCreated; because these are lateinit, reading any of them before then throws.
     */
    private lateinit var dismissButton: ImageView
    private lateinit var loginFacebook: FrameLayout
    private lateinit var loginGoogle: FrameLayout
    private lateinit var signUpButton: FrameLayout
    private lateinit var loginButton: TextView
    private lateinit var disclaimerAuth: TextView

    companion object {
        const val TAG = "BottomUserAuthDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so the bottom-sheet theme is applied
        // here in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_user_auth_dialog, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dismissButton = view.findViewById(R.id.dismiss_button)
        dismissButton.setOnClickListener(this)
        loginFacebook = view.findViewById(R.id.login_facebook)
        loginFacebook.setOnClickListener(this)
        loginGoogle = view.findViewById(R.id.login_google)
        loginGoogle.setOnClickListener(this)
        signUpButton = view.findViewById(R.id.sign_up)
        signUpButton.setOnClickListener(this)
        loginButton = view.findViewById(R.id.login)
        loginButton.setOnClickListener(this)
        disclaimerAuth = view.findViewById(R.id.disclaimer_auth)
        customTextView(disclaimerAuth)
    }

    private fun customTextView(view: TextView) {
        // Builds the text piece by piece and sets each span right after its text is appended, so
        // the builder's current length marks where that text ends. Example: a 20-character
        // disclaimer plus the space gives 21 characters, and a 12-character terms text then gets a
        // span from 21 to 33.
        val spanTxt = SpannableStringBuilder(
            resources.getString(R.string.disclaimer_auth) +
                    " "
        )
        spanTxt.append(resources.getString(R.string.disclaimer_terms_and_conditions))
        spanTxt.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The URL is read from the remote config when the link is tapped, not when the
                    // text is built.
                    openExternalBrowser(
                        LamusicaNetworkBuilder.remoteConfigResponse.pages.termsConditions
                    )
                }
            }, spanTxt.length - resources.getString(R.string.disclaimer_terms_and_conditions).length,
            spanTxt.length, 0
        )
        spanTxt.append(" ".plus(resources.getString(R.string.disclaimer_and)).plus(" "))
        spanTxt.append(getString(R.string.disclaimer_privacy_policy))
        spanTxt.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openExternalBrowser(
                        LamusicaNetworkBuilder.remoteConfigResponse.pages.privacyPolicy
                    )
                }

            }, spanTxt.length - resources.getString(R.string.disclaimer_privacy_policy).length,
            spanTxt.length, 0
        )
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    /**
     * Casts the host to MainActivityV2, so this sheet must be shown from that activity.
     */
    override fun onClick(v: View?) {
        if (v == dismissButton) {
            dismiss()
        } else if (v == loginFacebook) {
            (activity as MainActivityV2).facebookSignIn(this)
        } else if (v == loginGoogle) {
            (activity as MainActivityV2).googleSignIn(this)
        } else if (v == signUpButton) {
            // Shown through the activity's fragment manager so the new sheet outlives this one,
            // which is dismissed right after.
            BottomSignUpDialog().show((activity as MainActivityV2).supportFragmentManager, "BottomSignUpDialog")
            dismiss()
        } else if (v == loginButton) {
            BottomLoginDialog().show((activity as MainActivityV2).supportFragmentManager, "BottomLoginDialog")
            dismiss()
        }
    }

    private fun openExternalBrowser(url: String) {
        // Tries the named browser package first. If it is absent, the package is cleared so the
        // system picks any handler for the URL. The retry is outside the try, so a failure there
        // reaches the caller.
        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("com.android.chrome")
        try {
            requireContext().startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null)
            requireContext().startActivity(intent)
        }
    }

    /**
     * AuthCallback hook: it runs the interface's default and then closes this sheet.
     */
    override fun onDismissDialog() {
        super.onDismissDialog()
        dismiss()
    }
}
