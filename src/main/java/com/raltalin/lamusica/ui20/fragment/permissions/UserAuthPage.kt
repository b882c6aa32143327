/*
 * Shows a sign-in chooser dialog. All five tappable views are routed to the single onClick here,
 * and the disclaimer text carries two tappable links built in customTextView. onViewCreated looks
 * up and wires the views, so onClick relies on those lateinit fields already being set. Social
 * sign-in is handed to the host MainActivityV2, the sign-up and login choices swap this dialog for
 * another one, and each dismissal starts an interstitial ad load.
 */
package com.raltalin.lamusica.ui20.fragment.permissions

import android.content.ActivityNotFoundException
import android.content.DialogInterface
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
import android.widget.TextView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.AuthDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.LoginDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.SignUpDialogFragment
import com.raltalin.lamusica.util20.ads.AdHelper

class UserAuthPage : AuthDialogFragment() {
    private lateinit var dismissTextView: TextView
    private lateinit var loginFacebook: FrameLayout
    private lateinit var loginGoogle: FrameLayout
    private lateinit var loginButton: TextView
    private lateinit var signUpButton: FrameLayout
    private lateinit var disclaimerAuth: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The two-argument inflate attaches the layout to container when container is non-null and
        // then returns container itself; with a null container it returns the inflated layout
        // root.
        return inflater.inflate(R.layout.user_auth_page, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dismissTextView = view.findViewById(R.id.dismiss)
        dismissTextView.setOnClickListener(this)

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

    /**
     * Builds disclaimer, space, terms text, connecting word, privacy text, and marks the terms and
     * privacy parts as links whose URLs are read from remoteConfigResponse only when tapped.
     */
    private fun customTextView(view: TextView) {
        val spanTxt = SpannableStringBuilder(
            "${resources.getString(R.string.disclaimer_auth)} "
        )
        spanTxt.append(resources.getString(R.string.disclaimer_terms_and_conditions))
        // Each span covers only the text appended just before it, from the end minus that text's
        // length to the end; e.g. a 10-char disclaimer plus space gives 11, so a 20-char terms
        // string spans 11 to 31.
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.pages.termsConditions)
            }
        }, spanTxt.length - resources.getString(R.string.disclaimer_terms_and_conditions).length, spanTxt.length, 0)

        spanTxt.append(" ${resources.getString(R.string.disclaimer_and)} ")

        spanTxt.append(getString(R.string.disclaimer_privacy_policy))
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openExternalBrowser(LamusicaNetworkBuilder.remoteConfigResponse.pages.privacyPolicy)
            }
        }, spanTxt.length - resources.getString(R.string.disclaimer_privacy_policy).length, spanTxt.length, 0
        )

        // Without LinkMovementMethod the TextView does not deliver taps to its ClickableSpans, so
        // neither link would respond.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    override fun onClick(view: View?) {
        // Views are told apart by reference, so only the exact views stored in onViewCreated
        // match; any other view falls through and nothing happens.
        if (view == dismissTextView) {
            dismiss()
        } else if (view == loginFacebook) {
            (activity as MainActivityV2).facebookSignIn(this)
        } else if (view == loginGoogle) {
            (activity as MainActivityV2).googleSignIn(this)
        } else if (view == signUpButton) {
            val dialog = SignUpDialogFragment()
            dialog.show((activity as MainActivityV2).supportFragmentManager, "UserAuth")
            (activity as MainActivityV2).dismissDialogFragment(this)
        } else if (view == loginButton) {
            val dialog = LoginDialogFragment()
            dialog.show((activity as MainActivityV2).supportFragmentManager, "UserAuth")
            (activity as MainActivityV2).dismissDialogFragment(this)
        }
    }

    /**
     * Targets the package set below first; if no activity matches, startActivity throws
     * ActivityNotFoundException and the intent is retried with no package, so the system picks any
     * handler for the URL.
     */
    private fun openExternalBrowser(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        browserIntent.setPackage("com.android.chrome")
        try {
            requireContext().startActivity(browserIntent)
        } catch (ex: ActivityNotFoundException) {
            browserIntent.setPackage(null)
            requireContext().startActivity(browserIntent)
        }
    }

    override fun onDismissDialog() {
        super.onDismissDialog()
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on each dismissal of this dialog; requireActivity throws IllegalStateException if
        // the fragment is no longer attached.
        AdHelper.loadInterstitialAd(requireActivity())
    }
}
