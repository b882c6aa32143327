/*
 * Shows a read-only profile screen. Once the view exists, it fills the username, birthday and
 * gender from persistent storage, then takes the email and photo from the host activity's
 * signed-in user. The fragment is the click listener for the edit and sign-out buttons and passes
 * both actions to the host, so it must be attached to MainActivityV2. Its fields are lateinit and
 * set only in onViewCreated, so nothing may use them before then.
 */
package com.raltalin.lamusica.ui20.fragment.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.PersistentStorage

class ProfileTabFragment : Fragment(), View.OnClickListener {

    private lateinit var storage: PersistentStorage
    private lateinit var profilePhoto: ImageView
    private lateinit var username: TextView
    private lateinit var inputBirthday: EditText
    private lateinit var editProfileButton: LinearLayout
    private lateinit var inputEmail: EditText
    private lateinit var inputGender: EditText
    private lateinit var signOutButton: FrameLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        storage = PersistentStorage.getInstance(requireContext())

        profilePhoto = view.findViewById(R.id.profile_photo)
        username = view.findViewById(R.id.username)
        // When no username has been stored, the localized "no username" text is shown instead.
        username.text = storage.getStringPreference("username", getString(R.string.no_username_set))
        editProfileButton = view.findViewById(R.id.edit_profile_button)
        editProfileButton.setOnClickListener(this)
        inputEmail = view.findViewById(R.id.input_email)
        // The email, birthday and gender fields are disabled, so they only display values; changes
        // go through the dialog that editProfile opens.
        inputEmail.isEnabled = false
        inputBirthday = view.findViewById(R.id.input_birthday)
        inputBirthday.setText(storage.getStringPreference("user_birthday", ""))
        inputBirthday.isEnabled = false
        inputGender = view.findViewById(R.id.input_gender)
        inputGender.setText(storage.getStringPreference("user_gender", ""))
        inputGender.isEnabled = false
        signOutButton = view.findViewById(R.id.sign_out_button)
        signOutButton.setOnClickListener(this)
        // Runs last because it writes into inputEmail and profilePhoto, which must already be
        // bound.
        loadProfilePhotoAndEmail()
    }

    override fun onClick(view: View?) {
        // Compares by identity against the bound views to pick the action; clicks from any other
        // view do nothing.
        if (view === editProfileButton) {
            editProfile()
        } else if (view === signOutButton) {
            signOut()
        }
    }

    private fun editProfile() {
        (activity as MainActivityV2).showUserProfileDialog(false)
    }

    private fun signOut() {
        (activity as MainActivityV2).signOutProfile()
    }

    private fun loadProfilePhotoAndEmail() {
        // With no signed-in user, the email field and photo keep what the layout sets.
        val firebaseUser = (activity as MainActivityV2).firebaseUser
        if (firebaseUser != null) {
            if (firebaseUser.email != null) {
                firebaseUser.email?.let { inputEmail.setText(it) }
            }
            val photoUrl = (activity as MainActivityV2).userProfile?.picture
            // The stored profile picture takes priority, and the signed-in user's own photo URL is
            // used only when that picture is null or empty. Glide shows the placeholder while
            // loading and caches the downloaded data on disk.
            if(!photoUrl.isNullOrEmpty()) {
                Glide.with(requireContext())
                        .load(photoUrl)
                        .placeholder(R.drawable.ic_user_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(profilePhoto)
            } else if (firebaseUser.photoUrl != null) {
                firebaseUser.photoUrl?.let {
                    Glide.with(requireContext())
                            .load(it.toString())
                            .placeholder(R.drawable.ic_user_place_holder)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(profilePhoto)
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, because all shown values are read from storage and the activity once
         * the view is created.
         */
        fun newInstance(): ProfileTabFragment {
            return ProfileTabFragment()
        }
    }
}
