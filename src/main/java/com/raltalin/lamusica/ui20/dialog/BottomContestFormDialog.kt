/*
 * Shows a bottom sheet where the signed-in user enters a contest, filling the title and
 * description from the fragment arguments. The submit button stays disabled until the agreement
 * switch is checked. It gets a click handler only after a fresh ID token arrives from the host
 * activity's user, and a tap sends a Participant to AuthRepository. A successful response opens
 * SuccessDialog, while a failed one shows a toast, and both then dismiss the sheet. The terms line
 * ends with a tappable phrase that opens the terms URL in a browser.
 */
package com.raltalin.lamusica.ui20.dialog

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
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Participant
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.ui20.activity.MainActivityV2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keys for the arguments bundle. onViewCreated reads PLAYS_ID as an Int and the other keys it uses
 * as Strings, so callers must store them with those types.
 */
const val CONTEST_DESCRIPTION = "contest_description"
const val CONTEST_ID = "contest_id"
const val CONTEST_TITLE = "contest_title"
const val FIRSTNAME = "firstname"
const val ID_TOKEN = "id_token"
const val LASTNAME = "lastname"
const val PHONE = "phone"
const val PLAYS_ID = "plays_id"
const val TERMS_URL = "terms_url"
const val USERNAME = "username"
const val USER_EMAIL = "email"
const val USER_ID = "user_id"

class BottomContestFormDialog : BottomSheetDialogFragment() {

    private lateinit var contestTitle: TextView
    private lateinit var contentDescription: TextView
    private lateinit var submitButton: Button
    private lateinit var agreeingSwitch: SwitchCompat
    private lateinit var termsAndConditions: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.contest_form_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contestTitle = view.findViewById(R.id.contest_title)
        contentDescription = view.findViewById(R.id.contest_description)
        submitButton = view.findViewById(R.id.submit_button)
        agreeingSwitch = view.findViewById(R.id.agreeing_switch)
        termsAndConditions = view.findViewById(R.id.agreeing_terms_and_conditions)

        // The switch listener below keeps the button's enabled state equal to the switch state.
        submitButton.isEnabled = false

        agreeingSwitch.setOnCheckedChangeListener { _, isChecked ->
            submitButton.isEnabled = isChecked
        }


        // A missing key gives empty text, and a missing arguments bundle gives null text.
        contestTitle.text = arguments?.getString(CONTEST_TITLE, "")
        contentDescription.text = arguments?.getString(CONTEST_DESCRIPTION, "")

        val username = arguments?.getString(USERNAME, "")
        val contestId = arguments?.getString(CONTEST_ID, "")
        // If PLAYS_ID is absent, playsId is 0, which would then be submitted.
        val playsId = arguments?.getInt(PLAYS_ID, 0)
        arguments?.getString(USER_ID, "")
        // If the caller omits TERMS_URL, the terms page URL from the remote config response is
        // used instead.
        val termsUrl = arguments?.getString(
            TERMS_URL,
            LamusicaNetworkBuilder.remoteConfigResponse.pages.termsConditions
        )
        customTextView(termsAndConditions, termsUrl!!)

        // The cast throws if the host is not MainActivityV2, and the non-null assertion throws
        // when there is no signed-in user.
        val firebaseUser = (activity as MainActivityV2).firebaseUser!!

        // Passing true forces a token refresh. Until this task succeeds, the button has no click
        // listener, so taps do nothing even with the switch on. If the task fails, the button
        // never gets a listener.
        firebaseUser.getIdToken(true).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val idToken = task.result?.token!!
                submitButton.setOnClickListener {
                    addParticipation(
                        idToken,
                        Participant(
                            contestId = contestId!!,
                            playsId = playsId!!,
                            username = username!!
                        )
                    )
                }
            }
        }
    }

    private fun addParticipation(idToken: String, participant: Participant) {

        // The coroutine runs on the main thread so it can touch the UI directly. The scope is not
        // tied to the fragment, which is why isAdded is checked before using requireActivity.
        CoroutineScope(Dispatchers.Main).launch {
            val response = AuthRepository().addParticipation(idToken, participant)
            // A null response returns early without dismissing, so the sheet stays open.
            if (response == null || !isAdded) {
                return@launch
            }

            if (response.success) {
                SuccessDialog().show(requireActivity().supportFragmentManager, TAG)
            } else {
                Toast.makeText(context, R.string.error_try_later, Toast.LENGTH_LONG).show()
            }

            // The sheet is dismissed after either a success or a failure response.
            dismiss()
        }
    }

    private fun customTextView(view: TextView?, termsUrl: String) {
        val spanableText =
            SpannableStringBuilder(resources.getString(R.string.disclaimer_contest_1) + " ")
        spanableText.append(resources.getString(R.string.click_here))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openExternalBrowser(termsUrl)
            }
        }
        // The span covers the last clickableLength characters. For example, a 10-character phrase
        // at the end of 40 characters of text gives a span from 30 to 40.
        val clickableLength = resources.getString(R.string.click_here).length
        spanableText.setSpan(
            clickableSpan, spanableText.length - clickableLength,
            spanableText.length, 0
        )
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        view!!.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanableText, TextView.BufferType.SPANNABLE)
    }

    private fun openExternalBrowser(url: String) {
        val uri: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK is added because the activity is started from a Context instead of from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("com.android.chrome")
        try {
            requireContext().startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // Clearing the package lets the system choose any app that can handle the URL. This
            // second start can still throw if no app matches.
            intent.setPackage(null)
            requireContext().startActivity(intent)
        }
    }

    companion object {
        /**
         * Also used as the tag when SuccessDialog is shown.
         */
        const val TAG = "BottomContestFormDialog"
    }
}
