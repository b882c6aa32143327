/*
 * Lets a signed-in user edit their profile. The username is checked against the server while it is
 * typed, birthday and gender are picked from cards that slide in, and a new photo comes in through
 * the host activity. Fields are prefilled from PersistentStorage and from the activity's
 * userProfile, and onClick routes every tap. Save builds a UserProfileInfo and hands it, with this
 * fragment, to MainActivityV2, whose results arrive through the task, picture and dismiss
 * overrides at the end. The flags validUsername and validAge are shared state that decide whether
 * Save proceeds. In username-only mode only validUsername counts. The host must be MainActivityV2,
 * because the activity is cast to it throughout.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Chat
import com.raltalin.lamusica.model20.DateOfBirth
import com.raltalin.lamusica.model20.User
import com.raltalin.lamusica.model20.UserProfileInfo
import com.raltalin.lamusica.model20.UsernameValidation
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.ProfileUpdatedDialog
import com.raltalin.lamusica.util20.PersistentStorage

import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserProfileDialogFragment() : AuthDialogFragment() {

    /** The choice is kept in the arguments, so a dialog that the system makes again keeps it. */
    constructor(onlyShowUsername: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("onlyShowUsername", onlyShowUsername) }
    }

    private val mainActivity get() = activity as MainActivityV2
    /**
     * Read from the arguments on every access; requireArguments needs them set, as the Boolean
     * constructor does.
     */
    private val onlyShowUsername get() = requireArguments().getBoolean("onlyShowUsername")

    /**
     * Each dialog instance makes its own repository; it is used only for the username check.
     */
    private val authRepository = AuthRepository()

    private lateinit var storage: PersistentStorage

    private lateinit var genderBirthdayLayout: LinearLayout

    private lateinit var profilePhoto: ImageView
    private lateinit var editProfilePhoto: ImageView

    private lateinit var inputEmail: EditText
    private lateinit var inputUsername: EditText

    private lateinit var inputBirthday: EditText
    private lateinit var expandBirthday: ImageView
    private lateinit var birthdayDialog: CardView
    private lateinit var birthdayDone: TextView
    private lateinit var birthdatePicker: DatePicker
    /**
     * Set true by updatePickers when a profile exists. After that, it is true only if the birthday
     * last confirmed with Done is at least 13 years back.
     */
    private var validAge = false
    /**
     * True only after a server response in which every validation passes, or when a non-empty
     * username was prefilled from storage.
     */
    private var validUsername = false

    private lateinit var inputGender: EditText
    private lateinit var expandGender: ImageView
    private lateinit var genderDialog: CardView
    private lateinit var genderDone: TextView
    private lateinit var genderPicker: NumberPicker

    private lateinit var saveButton: FrameLayout
    private lateinit var cancelButton: FrameLayout
    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView

    private lateinit var usernameCheckers: RecyclerView
    private lateinit var usernameCheckersAdapter: UsernameCheckersAdapter

    /**
     * Stays null until onPictureUpdated delivers a new photo; it is passed to saveProfilePicture
     * on Save.
     */
    private var pictureFile: File? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_profile_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before the prefills below, which read the username, birthday and gender
        // strings from it.
        storage = PersistentStorage.getInstance(requireContext())

        // Initialize components:

        profilePhoto = view.findViewById(R.id.profile_photo)

        // Finds the same view id as profilePhoto, so tapping the displayed photo starts the edit
        // flow.
        editProfilePhoto = view.findViewById(R.id.profile_photo)
        editProfilePhoto.setOnClickListener(this)

        inputEmail = view.findViewById(R.id.input_email)
        // The email is shown for reference only and filled in by loadProfilePhotoAndEmail.
        inputEmail.isEnabled = false

        inputUsername = view.findViewById(R.id.input_username)
        inputUsername.setOnClickListener(this)
        inputUsername.setText(storage.getStringPreference("username", ""))
        // A stored username counts as valid without asking the server; typing afterwards
        // re-validates it.
        validUsername = inputUsername.text.isNotEmpty()
        inputUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Each change fires a server check, so a name typed one character at a time
                // triggers one request per character.
                usernameCheckers.visibility = if(charSequence.isEmpty()) View.GONE else View.VISIBLE
                if(charSequence.isNotEmpty()) validateUsername(charSequence.toString())
                else {
                    // Clearing the field invalidates the username and empties the checker list, so
                    // no stale results remain.
                    validUsername = false
                    usernameCheckersAdapter.setValidations(ArrayList())
                    usernameCheckersAdapter.notifyDataSetChanged()
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })

        inputBirthday = view.findViewById(R.id.input_birthday)
        inputBirthday.setText(storage.getStringPreference("user_birthday", ""))
        inputBirthday.setOnClickListener(this)

        expandBirthday = view.findViewById(R.id.expand_bithday)
        expandBirthday.setOnClickListener(this)

        birthdayDialog = view.findViewById(R.id.birthday_dialog)
        // Starts the card shifted down by its own height, the same offset that hideDialogAnimation
        // slides it back to.
        birthdayDialog.translationY = birthdayDialog.height.toFloat()

        birthdayDone = view.findViewById(R.id.birthday_done)
        birthdayDone.setOnClickListener(this)

        birthdatePicker = view.findViewById(R.id.birthday_picker)
        // The picker cannot go later than 13 years before today, the same cutoff
        // getSelectedBirthDate enforces.
        birthdatePicker.maxDate = getMaxDate()

        inputGender = view.findViewById(R.id.input_gender)
        inputGender.setText(storage.getStringPreference("user_gender", ""))
        inputGender.setOnClickListener(this)

        expandGender = view.findViewById(R.id.expand_gender)
        expandGender.setOnClickListener(this)

        genderDialog = view.findViewById(R.id.gender_dialog)

        genderDone = view.findViewById(R.id.gender_done)
        genderDone.setOnClickListener(this)

        genderPicker = view.findViewById(R.id.gender_picker)

        usernameCheckersAdapter = UsernameCheckersAdapter(requireContext())
        usernameCheckers = view.findViewById(R.id.username_checkers)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        usernameCheckers.layoutManager = linearLayoutManager
        usernameCheckers.adapter = usernameCheckersAdapter

        genderPicker.minValue = 0
        genderPicker.maxValue = 3
        // Indices 0 to 3 match the order used by getSelectedGender and getGenderValue, so the
        // three must change together.
        genderPicker.displayedValues = arrayOf("Male", "Female", "Other", "I prefer not to disclose")

        saveButton = view.findViewById(R.id.save_button)
        saveButton.setOnClickListener(this)

        cancelButton = view.findViewById(R.id.cancel_button)
        cancelButton.setOnClickListener(this)

        genderBirthdayLayout = view.findViewById(R.id.gender_birthday_layout)

        buttonAction = view.findViewById(R.id.button_action)

        taskSpinner = view.findViewById(R.id.task_spinner)

        // These run last because they write into the pickers, layout and photo views found above.
        updatePickers()
        pickersVisibility()
        loadProfilePhotoAndEmail()
    }

    override fun onClick(view: View) {
        when (view) {

            // EDIT THE PROFILE PHOTO:
            editProfilePhoto -> {
                val activity = activity as MainActivityV2
                activity.editProfilePicture(this)
            }

            // HANDLE THE BIRTHDAY INPUT EVENTS:
            expandBirthday, inputBirthday -> {
                // Opening one picker disables the other inputs and hides the other card, so only
                // one selection is in progress at a time.
                hideKeyboard()
                inputUsername.isEnabled = false
                inputGender.isEnabled = false
                genderDialog.visibility = View.GONE
                showDialogAnimation(birthdayDialog)
            }
            birthdayDone -> {
                hideDialogAnimation(birthdayDialog)
                // Formatting the date also re-evaluates validAge, so each Done re-checks the
                // 13-year minimum.
                inputBirthday.setText(getSelectedBirthDate())
                inputUsername.isEnabled = true
                inputGender.isEnabled = true
            }

            // HANDLE THE GENDER INPUT EVENTS:
            expandGender, inputGender -> {
                hideKeyboard()
                inputUsername.isEnabled = false
                inputBirthday.isEnabled = false
                birthdayDialog.visibility = View.GONE
                showDialogAnimation(genderDialog)
            }
            genderDone -> {
                hideDialogAnimation(genderDialog)
                inputGender.setText(getSelectedGender())
                inputUsername.isEnabled = true
                inputBirthday.isEnabled = true
            }

            // HANDLE THE SAVE BUTTON EVENT:
            saveButton -> {
                // Age is ignored in username-only mode, because the birthday and gender block is
                // hidden there.
                val saveEnabled = if(onlyShowUsername) validUsername else (validUsername  && validAge)
                if(saveEnabled && inputUsername.text.toString().isNotEmpty()) {
                    // The photo goes first; pictureFile is null unless a new photo was picked in
                    // this dialog.
                    mainActivity.saveProfilePicture(pictureFile)
                    // Passes this fragment so the activity can report progress back through
                    // onTaskLoading and onTaskComplete.
                    mainActivity.updateUserProfile(getUserObject(), this)
                } else {
                    Toast.makeText(
                        mainActivity,
                        resources.getString(R.string.check_valid_profile_data),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // HANDLE THE CANCEL BUTTON EVENT:
            cancelButton -> dismiss()
        }
    }

    /**
     * This method loads the user profile picture and user email.
     */
    private fun loadProfilePhotoAndEmail() {
        val activity = activity as MainActivityV2
        val firebaseUser = activity.firebaseUser
        if(firebaseUser != null) {
            // The email is set only when the signed-in user has one; otherwise the field keeps its
            // layout text.
            firebaseUser.email?.let { inputEmail.setText(it) }
            val userProfile = activity.userProfile
            // When a signed-in user exists, the profile must be non-null, or this throws.
            val pictureUrl = userProfile!!.picture
            // The profile's own picture URL wins, and the signed-in account's photo URL is only a
            // fallback. When neither exists, the view keeps its layout image.
            if(pictureUrl != null && pictureUrl.isNotEmpty()) {
                Glide.with(requireContext())
                    .load(pictureUrl)
                    .placeholder(R.drawable.ic_user_place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(profilePhoto)
            } else if(firebaseUser.photoUrl != null) {
                val firebasePhotoUrl = firebaseUser.photoUrl
                if(firebasePhotoUrl != null) {
                    Glide.with(requireContext())
                        .load(firebasePhotoUrl.toString())
                        .placeholder(R.drawable.ic_user_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(profilePhoto)
                }
            }
        }
    }

    /**
     * This method is to update the picker values based on the data.
     */
    private fun updatePickers() {
        val userProfile = mainActivity.userProfile!!
        if(userProfile != null) {
            val year = userProfile.dateOfBirth.year
            val month = userProfile.dateOfBirth.month
            val day = userProfile.dateOfBirth.day

            // Any existing profile starts with a valid age, so Save works without reopening the
            // birthday picker.
            validAge = true
            // The stored month is 1-based and the picker's month is 0-based; a stored 3 becomes
            // picker month 2. A date with any part missing leaves the picker at its current date.
            if (year != null && month != null && day != null) birthdatePicker.updateDate(year, month - 1, day)

            userProfile.gender?.let {
                // A gender string that getGenderValue does not list falls to index 3.
                val value = getGenderValue(it)
                genderPicker.value = value
            }
        }
    }

    private fun pickersVisibility() {
        if(onlyShowUsername) {
            // GONE rather than INVISIBLE, so the hidden block takes no space.
            genderBirthdayLayout.visibility = View.GONE
        } else {
            genderBirthdayLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Get the user object for the update request.
     */
    private fun getUserObject(): UserProfileInfo {
        val username = inputUsername.text.toString()
        val chat = Chat(username, false)
        // The birth date is sent only when isAdult holds; otherwise the all-zero DateOfBirth is
        // sent.
        var birth = DateOfBirth(0,0,0)
        if(isAdult()) {
            val day = birthdatePicker.dayOfMonth
            // DatePicker months run 0 to 11, so March reads as 2 and is sent as 3. The constructor
            // order is day, month, year.
            val month = birthdatePicker.month + 1
            val year = birthdatePicker.year
            birth = DateOfBirth(day, month, year)
        }
        // Gender always comes from the picker, even in username-only mode where the picker is
        // hidden.
        val gender = getSelectedGender()
        val user = User(chat, gender, birth)
        return UserProfileInfo(user)
    }

    /**
     * Get if the user is above 18 years old.
     */
    private fun isAdult(): Boolean {
        val selectedDate = Calendar.getInstance()
        selectedDate[Calendar.YEAR] = birthdatePicker.year
        selectedDate[Calendar.MONTH] = birthdatePicker.month
        selectedDate[Calendar.DAY_OF_MONTH] = birthdatePicker.dayOfMonth
        // The cutoff is today minus 18 years. A birth date 20 years back is not after it, so the
        // result is true. One 17 years back is after it, so the result is false. A birth date
        // exactly on the cutoff day counts as adult.
        val min18 = GregorianCalendar()
        min18.add(Calendar.YEAR, -18)
        return !min18.before(selectedDate)
    }

    /**
     * Get the formatted selected date.
     */
    private fun getSelectedBirthDate(): String {
        // getInstance starts at the current time, so only year, month and day are replaced and the
        // time of day is kept, both here and in isAdult.
        val selectedDate = Calendar.getInstance()
        selectedDate[Calendar.YEAR] = birthdatePicker.year
        selectedDate[Calendar.MONTH] = birthdatePicker.month
        selectedDate[Calendar.DAY_OF_MONTH] = birthdatePicker.dayOfMonth

        val min13 = GregorianCalendar()
        min13.add(Calendar.YEAR, -13)

        // The check is true when the picked date falls after the point 13 years back, which makes
        // validAge false. So a birth date 10 years back fails, and one 15 years back passes.
        val min13Before = min13.before(selectedDate)
        validAge = !min13Before
        if(!validAge) {
            Toast.makeText(
                mainActivity,
                resources.getString(R.string.min_user_age_error_message),
                Toast.LENGTH_SHORT
            ).show()
        }

        // The month name follows the device locale, so month index 2 gives March in an English
        // locale. The result reads month name, day, comma, year.
        val month = selectedDate.getDisplayName(
            Calendar.MONTH,
            Calendar.LONG, Locale.getDefault()
        )
        val day = birthdatePicker.dayOfMonth
        return "$month $day, ${birthdatePicker.year}"
    }

    /**
     * Get the maximum date.
     */
    private fun getMaxDate(): Long {
        val min13 = GregorianCalendar()
        min13.add(Calendar.YEAR, -13)
        // Used once as the picker's maxDate, in epoch milliseconds.
        return min13.timeInMillis
    }

    /**
     * Get the selected gender.
     */
    private fun getSelectedGender(): String {
        val value = genderPicker.value
        // Index 3 and any value the picker could not hold map to the last label, so the result is
        // never empty.
        return when (value) {
            0 -> "Male"
            1 -> "Female"
            2 -> "Other"
            else -> "I prefer no to disclose"
        }
    }

    /**
     * Get the gender value based on the passed gender.
     */
    private fun getGenderValue(gender: String): Int {
        // Both "Non-binary" and "Other" share index 2, and any string not listed falls to index 3.
        return when (gender) {
            "Male" -> 0
            "Female" -> 1
            "Non-binary", "Other" -> 2
            else -> 3
        }
    }

    /**
     * Validate the new username.
     */
    private fun validateUsername(username: String) {
        // The request runs in a scope that is not tied to the fragment lifecycle, on the main
        // dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            val userNameRequest = authRepository.validateUsername(mainActivity.getIdToken(), username)
            // A null result changes nothing, so validUsername keeps its previous value.
            if(userNameRequest != null) {
                // The UI update is skipped when the fragment is no longer attached to an activity.
                activity?.runOnUiThread {
                    val validations = userNameRequest.data
                    validUsername = isValidUsername(validations)
                    usernameCheckersAdapter.setValidations(validations)
                    usernameCheckersAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Check if the new username is valid.
     */
    private fun isValidUsername(validations: ArrayList<UsernameValidation>): Boolean {
        // The name is valid only if every check passes. An empty list yields true.
        for (i in validations.indices) {
            val validation = validations[i]
            if(!validation.passes) return false
        }
        return true
    }

    /**
     * Handle the dialog showing animation.
     */
    private fun showDialogAnimation(dialog: View) {
        // The card is made visible before sliding to offset 0; otherwise the animation would run
        // unseen.
        dialog.visibility = View.VISIBLE
        dialog.animate().translationY(0f).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The listener set here also replaces any hide listener still attached, so a
                    // card hidden and reopened quickly is not set GONE at the end.
                    super.onAnimationEnd(animation)
                }
            })
    }

    /**
     * Handle the dialog hiding animation.
     */
    private fun hideDialogAnimation(dialog: View) {
        // The card slides down by its height and becomes GONE only when the animation ends, so it
        // stays visible while it moves.
        dialog.animate().translationY(dialog.height.toFloat()).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    dialog.visibility = View.GONE
                }
            })
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            inputUsername.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The username field's window token serves for the whole dialog window; flag 0 requests no
        // special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(inputUsername.windowToken, 0)
    }

    override fun onTaskLoading() {
        super.onTaskLoading()
        // Swaps the Save label for the spinner on the UI thread, since the caller's thread is not
        // assumed.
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

        // The confirmation dialog is shown on the activity's fragment manager, so it can outlive
        // this dialog, which closes right after.
        val activity = activity as MainActivityV2
        val dialog = ProfileUpdatedDialog()
        dialog.show(activity.supportFragmentManager, "UserAuth")

        dismiss()
    }

    override fun onDismissDialog() {
        super.onDismissDialog()
        dismiss()
    }

    override fun onPictureUpdated(file: File) {
        super.onPictureUpdated(file)
        // Kept so that the next Save uploads this file through saveProfilePicture.
        pictureFile = file
        activity?.runOnUiThread {
            // Previews the new file from its local path, replacing whatever
            // loadProfilePhotoAndEmail showed.
            Glide.with(requireContext())
                .load(file?.path)
                .placeholder(R.drawable.ic_user_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(profilePhoto)
        }
    }
}
