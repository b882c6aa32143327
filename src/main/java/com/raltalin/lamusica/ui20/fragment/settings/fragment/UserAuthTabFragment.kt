/*
 * Inflates the account tab's layout, finds its two buttons once the view exists and routes both of
 * their clicks through the fragment itself, which shows the matching auth dialog on the activity's
 * fragment manager.
 */
package com.raltalin.lamusica.ui20.fragment.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.dialog.auth.LoginDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.SignUpDialogFragment

/**
 * The account tab while nobody is signed in: it opens the sign-up and login dialogs. Once the user
 * signs in, AppSettingsFragment replaces it with ProfileTabFragment.
 */
class UserAuthTabFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onViewCreated; onClick compares the clicked view against these, so they must be
     * assigned before any click arrives.
     */
    private lateinit var signUpButton: View
    private lateinit var loginButton: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_user_auth_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        signUpButton = view.findViewById(R.id.sign_up)
        signUpButton.setOnClickListener(this)
        loginButton = view.findViewById(R.id.login)
        loginButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // View equality is identity, so a click from any other view matches neither branch and
        // does nothing.
        when (view) {
            // Both dialogs use the tag "UserAuth" and the activity's fragment manager, so the
            // dialog belongs to the activity rather than to this tab.
            signUpButton -> SignUpDialogFragment().show(requireActivity().supportFragmentManager, "UserAuth")
            loginButton -> LoginDialogFragment().show(requireActivity().supportFragmentManager, "UserAuth")
        }
    }

    companion object {
        fun newInstance(): UserAuthTabFragment {
            return UserAuthTabFragment()
        }
    }
}
