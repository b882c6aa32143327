/*
 * Shows the signed-in user's profile in a bottom sheet. Its read-only fields are filled from
 * persisted preferences and from the host activity's account data. onViewCreated binds the views
 * and sets the name, birthday and gender from PersistentStorage. loadProfilePhotoAndEmail then
 * takes the email and picture from MainActivityV2. Edit and sign-out both hand control back to the
 * activity and dismiss this sheet, and sign-out also reopens the sign-in sheet.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.FirebaseUser
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.PersistentStorage

class BottomUserProfileDialog : BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var profilePhoto: ImageView
    private lateinit var username: TextView
    private lateinit var editProfileButton: LinearLayout
    private lateinit var signOutButton: FrameLayout
    private lateinit var inputEmail: EditText
    private lateinit var inputBirthday: EditText
    private lateinit var inputGender: EditText
    private lateinit var storage: PersistentStorage

    companion object {
        const val TAG = "BottomUserProfileDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile_tab, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        storage = PersistentStorage.getInstance(requireContext())
        profilePhoto = view.findViewById(R.id.profile_photo)
        username = view.findViewById(R.id.username)
        // Falls back to the no-username string when no name is stored; birthday and gender fall
        // back to empty text.
        username.text = storage.getStringPreference("username", resources.getString(R.string.no_username_set))
        editProfileButton = view.findViewById(R.id.edit_profile_button)
        editProfileButton.setOnClickListener(this)
        inputEmail = view.findViewById(R.id.input_email)
        // The fields are disabled so the sheet only displays data; editing goes through
        // editProfile.
        inputEmail.isEnabled =  false
        inputBirthday = view.findViewById(R.id.input_birthday)
        inputBirthday.setText(storage.getStringPreference("user_birthday", ""))
        inputBirthday.isEnabled =  false
        inputGender = view.findViewById(R.id.input_gender)
        inputGender.setText(storage.getStringPreference("user_gender", ""))
        inputGender.isEnabled =  false
        signOutButton = view.findViewById(R.id.sign_out_button)
        signOutButton.setOnClickListener(this)
        //Set User information
        loadProfilePhotoAndEmail()
    }

    override fun onClick(v: View?) {
        if (v == editProfileButton) {
            editProfile()
        } else if (v == signOutButton) {
            signOut()
        }
    }

    private fun editProfile() {
        (activity as MainActivityV2).showUserProfileDialog(false)
        dismiss()
    }

    private fun signOut() {
        (activity as MainActivityV2).signOutProfile()
        // The activity signs out first. The sign-in sheet is then shown through the activity's
        // fragment manager, so it survives this sheet's dismissal.
        BottomUserAuthDialog().show((activity as MainActivityV2).supportFragmentManager, BottomUserAuthDialog.TAG)
        dismiss()
    }

    private fun loadProfilePhotoAndEmail() {
        // When no user is signed in, nothing is loaded: the email stays blank and the photo stays
        // as the layout sets it.
        val firebaseUser: FirebaseUser? = (activity as MainActivityV2).firebaseUser
        if (firebaseUser != null) {
            if (firebaseUser.email != null) {
                firebaseUser.email?.let { inputEmail.setText(it) }
            }
            // A signed-in user is assumed to have a profile; a null profile throws here.
            val userProfile = (activity as MainActivityV2).userProfile!!
            // The stored profile picture takes precedence over the account photo
            if (!userProfile.picture.isNullOrEmpty()) {
                val uri: String = userProfile.picture!!
                // DATA caches the downloaded source rather than the resized result, and the
                // placeholder shows while the image loads.
                Glide.with(requireContext())
                    .load(uri)
                    .placeholder(R.drawable.ic_user_place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(profilePhoto)
                return
            } else {
                // The account photo is used only when no stored picture exists; with neither, no
                // load is started.
                val photoUri = firebaseUser.photoUrl
                if (photoUri != null) {
                    Glide.with(requireContext())
                        .load(photoUri.toString())
                        .placeholder(R.drawable.ic_user_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(profilePhoto)
                }
            }
        }
    }
}
