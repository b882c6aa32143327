/*
 * Shows the sign-in entry dialog. onViewCreated finds each control, registers the fragment itself
 * as their one click listener, and builds the disclaimer text with two clickable links. onClick
 * routes each tap by matching the tapped view against the stored fields. The Facebook and Google
 * options hand off to the hosting MainActivityV2. Sign-up and login open a new dialog, then ask
 * the activity to dismiss this one. The link targets are read from
 * LamusicaNetworkBuilder.remoteConfigResponse when tapped and opened through openExternalBrowser.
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

import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2

/**
 * The view fields are lateinit and are assigned only in onViewCreated, so onClick relies on that
 * having run before any tap arrives.
 */
class UserAuthDialogFragment: AuthDialogFragment(), View.OnClickListener {
    private lateinit var dismissButton: ImageView
    private lateinit var loginFacebook: FrameLayout
    private lateinit var loginGoogle: FrameLayout
    private lateinit var signUpButton: FrameLayout
    private lateinit var loginButton: TextView
    private lateinit var disclaimerAuth: TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_auth_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each field must be assigned before its listener is set, because onClick identifies the
        // source by comparing against these same references.
        dismissButton = view.findViewById(R.id.dismiss_button)
        dismissButton.setOnClickListener(this)
        loginFacebook = view.findViewById(R.id.login_facebook)
        loginFacebook.setOnClickListener(this)
        loginGoogle = view.findViewById(R.id.login_google)
        loginGoogle.setOnClickListener(this)
        signUpButton = view.findViewById(R.id.sign_up)
        signUpButton.setOnClickListener(this)

        loginButton = view.findViewById<TextView>(R.id.login)
        loginButton.setOnClickListener(this)

        disclaimerAuth = view.findViewById(R.id.disclaimer_auth)
        customTextView(disclaimerAuth)
    }

    private fun customTextView(view: TextView) {
        // The trailing space keeps the lead sentence apart from the terms link text appended next.
        val spanTxt = SpannableStringBuilder(resources.getString(R.string.disclaimer_auth) + " ")
        spanTxt.append(resources.getString(R.string.disclaimer_terms_and_conditions))
        // The span covers the last N characters, where N is the length of the terms string. For
        // example, with a 40-character builder and a 20-character terms string, it covers 20 to
        // 40.
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //open url
                openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.pages.termsConditions)
            }
        }, spanTxt.length - resources.getString(R.string.disclaimer_terms_and_conditions).length, spanTxt.length, 0)
        spanTxt.append(" " + resources.getString(R.string.disclaimer_and) + " ")
        spanTxt.append(getString(R.string.disclaimer_privacy_policy))
        // Same range rule as the terms link. The span is set after " and " and the privacy text
        // are appended, so it covers only the privacy text.
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.pages.privacyPolicy)
            }
        }, spanTxt.length - resources.getString(R.string.disclaimer_privacy_policy).length, spanTxt.length, 0)
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach their
        // onClick.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    override fun onClick(view: View?) {
        // Views that match none of the fields fall through and do nothing.
        when (view) {
            dismissButton -> dismiss()
            loginFacebook -> {
                (activity as MainActivityV2).facebookSignIn(this)
            }
            loginGoogle -> {
                (activity as MainActivityV2).googleSignIn(this)
            }
            signUpButton -> {
                // The new dialog is shown before this one is dismissed. Both login paths use the
                // tag "UserAuth".
                SignUpDialogFragment().show((activity as MainActivityV2).supportFragmentManager, "UserAuth")
                (activity as MainActivityV2).dismissDialogFragment(this)
            }
            loginButton -> {
                LoginDialogFragment().show((activity as MainActivityV2).supportFragmentManager, "UserAuth")
                (activity as MainActivityV2).dismissDialogFragment(this)
            }
        }
    }

    private fun openExternalBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK is added because the activity is started from a Context rather than through the
        // fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Prefer Chrome, fall back to any browser
        intent.setPackage("com.android.chrome")
        try {
            requireContext().startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // Clearing the package lets the system resolve any app that handles the URL.
            intent.setPackage(null)
            requireContext().startActivity(intent)
        }
    }

    /**
     * Runs the base dismissal hook first, then closes this dialog.
     */
    override fun onDismissDialog() {
        super.onDismissDialog()
        dismiss()
    }
}
