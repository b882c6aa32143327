/*
 * Bottom sheet for editing the signed-in user's profile: username, birthday and gender, with the
 * email shown read-only and the photo loaded from the host activity's profile. It reads the token
 * and profile from its arguments, fills the inputs from PersistentStorage, and sets the pickers
 * from the profile. Each username edit is checked by AuthRepository, birthday and gender are
 * chosen in cards that slide in, and saving needs all three validity checks to pass. Photo edits
 * and the profile update go to MainActivityV2 with the callback, and the callback also hears when
 * the sheet is dismissed.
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Chat
import com.raltalin.lamusica.model20.DateOfBirth
import com.raltalin.lamusica.model20.User
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.model20.UserProfileInfo
import com.raltalin.lamusica.model20.UsernameValidation
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.PersistentStorage

import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The host must be MainActivityV2, because clicks and photo loading cast the activity to it; the
 * default callback does nothing.
 */
class EditProfileDialogFragment(
    val authCallback: AuthCallback = object : AuthCallback {}
) : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * The token and the profile are kept in the arguments, so a sheet that the system makes again
     * shows them too; its callback is then one that does nothing.
     */
    constructor(idToken: String, userProfile: UserProfile, authCallback: AuthCallback) : this(authCallback) {
        arguments = Bundle().apply {
            putString("idToken", idToken)
            putString("userProfile", Gson().toJson(userProfile))
        }
    }

    // Throws if the arguments are missing or hold no token, so the secondary constructor must be
    // used before any username check runs.
    val idToken get() = requireArguments().getString("idToken")!!
    // Parsed from JSON once, on first use; only updatePickers reads it, while the photo comes from
    // the activity's own profile.
    val userProfile: UserProfile by lazy { Gson().fromJson(requireArguments().getString("userProfile"), UserProfile::class.java) }
    private lateinit var storage: PersistentStorage

    private lateinit var profilePhoto: ImageView
    private lateinit var editProfilePhoto: ImageView
    private lateinit var inputEmail: EditText
    private lateinit var inputUsername: EditText
    private lateinit var usernameCheckers: RecyclerView
    private lateinit var usernameCheckersAdapter: UsernameCheckersAdapter
    private lateinit var inputBirthday: EditText
    private lateinit var inputGender: EditText
    private lateinit var expandBirthday: ImageView
    private lateinit var expandGender: ImageView
    private lateinit var birthdayDialog: CardView
    private lateinit var genderDialog: CardView
    private lateinit var birthdayDone: TextView
    private lateinit var genderDone: TextView
    private lateinit var birthdatePicker: DatePicker
    private lateinit var genderPicker: NumberPicker
    private lateinit var saveButton: FrameLayout
    private lateinit var cancelButton: FrameLayout
    private lateinit var genderBirthdayLayout: LinearLayout
    private lateinit var buttonAction: TextView
    private lateinit var taskSpinner: LottieAnimationView
    private val authRepository = AuthRepository()
    // Set true in updatePickers and recomputed each time a birthday is confirmed; saving needs it
    // true.
    private var validAge = false
    // Set from the prefilled name at start, then from each server answer; saving needs it true.
    private var validUsername = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the theme is in place before the dialog is built.
        setStyle(
            STYLE_NORMAL, R.style.AppBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.edit_profile_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storage = PersistentStorage.getInstance(requireContext())
        profilePhoto = view.findViewById(R.id.profile_photo)
        // Both fields hold the same view, so tapping the photo is what starts the photo edit.
        editProfilePhoto = view.findViewById(R.id.profile_photo)
        editProfilePhoto.setOnClickListener(this)
        inputEmail = view.findViewById(R.id.input_email)
        inputEmail.isEnabled = false
        inputUsername = view.findViewById(R.id.input_username)
        inputUsername.setOnClickListener(this)
        inputUsername.setText(storage.getStringPreference("username", ""))
        // The watcher is added after the prefill, so a stored username counts as valid without a
        // server check; the first request goes out only on the next edit.
        validUsername = inputUsername.text.isNotEmpty()
        inputUsername.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(username: CharSequence, start: Int, before: Int, count: Int) {
                // The checker list is set up further down, but the watcher fires only on later
                // edits, after this method has returned.
                usernameCheckers.visibility = if (username.isEmpty()) View.GONE else View.VISIBLE
                if (username.isNotEmpty()) {
                    validateUsername(username.toString())
                } else {
                    validUsername = false
                    usernameCheckersAdapter.setValidations(ArrayList())
                    usernameCheckersAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        inputBirthday = view.findViewById(R.id.input_birthday)
        inputBirthday.setText(storage.getStringPreference("user_birthday", ""))
        inputBirthday.setOnClickListener(this)
        expandBirthday = view.findViewById(R.id.expand_bithday)
        expandBirthday.setOnClickListener(this)
        birthdayDialog = view.findViewById(R.id.birthday_dialog)
        birthdayDialog.translationY = birthdayDialog.height.toFloat()
        birthdayDone = view.findViewById(R.id.birthday_done)
        birthdayDone.setOnClickListener(this)
        birthdatePicker = view.findViewById(R.id.birthday_picker)
        // Dates later than 13 years before today cannot be picked; the limit is computed once,
        // when the view is created.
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
        val manager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        usernameCheckers.layoutManager = manager
        usernameCheckers.adapter = usernameCheckersAdapter
        // Indices 0 to 3 match the order used by getSelectedGender and getGenderValue.
        genderPicker.minValue = 0
        genderPicker.maxValue = 3
        genderPicker.displayedValues = listOf("Male", "Female", "Other", "I prefer not to disclose")
            .toTypedArray()
        saveButton = view.findViewById(R.id.save_button)
        saveButton.setOnClickListener(this)
        cancelButton = view.findViewById(R.id.cancel_button)
        cancelButton.setOnClickListener(this)
        genderBirthdayLayout = view.findViewById(R.id.gender_birthday_layout)
        buttonAction = view.findViewById(R.id.button_action)
        taskSpinner = view.findViewById(R.id.task_spinner)
        // Runs after every view is bound, since it writes to both pickers.
        updatePickers()
        loadProfilePhotoAndEmail()
    }

    override fun onClick(view: View) {
        when (view) {
            editProfilePhoto -> {
                // Edit profile picture
                (activity as MainActivityV2).editProfilePicture(authCallback)
            }

            // Opening one card disables the other inputs and hides the other card, so only one
            // picker is active at a time.
            expandBirthday, inputBirthday -> {
                // Show dialog (birthday)
                hideKeyboard()
                inputUsername.isEnabled = false
                inputGender.isEnabled = false
                genderDialog.visibility = View.GONE
                showDialogAnimation(birthdayDialog)
            }

            birthdayDone -> {
                // Hide dialog (birthday), set the date and enable other input
                hideDialogAnimation(birthdayDialog)
                // getSelectedBirthDate also updates validAge and shows a toast if the date is too
                // recent, so Done always writes the date even when it is rejected.
                inputBirthday.setText(getSelectedBirthDate())
                inputUsername.isEnabled = true
                inputGender.isEnabled = true
            }

            expandGender, inputGender -> {
                // Show dialog (gender)
                hideKeyboard()
                inputUsername.isEnabled = false
                inputBirthday.isEnabled = false
                birthdayDialog.visibility = View.GONE
                showDialogAnimation(genderDialog)
            }

            genderDone -> {
                // Hide dialog (gender) and enable other input
                hideDialogAnimation(genderDialog)
                // The text field shows the picker's label, which validateGender then sees as
                // non-empty.
                inputGender.setText(getSelectedGender())
                inputUsername.isEnabled = true
                inputBirthday.isEnabled = true
            }

            saveButton -> {
                // Save user profile
                if (validUsername && validAge && validateGender() && inputUsername.text.toString().isNotEmpty()) {
                    (requireActivity() as MainActivityV2).updateUserProfile(getUserObject(), authCallback)
                } else {
                    Toast.makeText(
                        requireActivity(),
                        resources.getString(R.string.check_valid_profile_data),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            cancelButton -> {
                dismiss()
            }
        }
    }

    private fun loadProfilePhotoAndEmail() {
        // Nothing is filled in when there is no signed-in user; a user without an email leaves the
        // email input empty.
        val activity = activity as MainActivityV2
        activity.firebaseUser?.let {
            it.email?.let { email -> inputEmail.setText(email) }
            // The activity's profile must be loaded here, or the non-null assertion throws; its
            // picture takes priority over the account's photo URL.
            val picture = activity.userProfile!!.picture
            if (!picture.isNullOrEmpty()) {
                loadProfilePhoto(picture)
            } else if (it.photoUrl != null) {
                loadProfilePhoto(it.photoUrl.toString())
            }
        }
    }

    private fun loadProfilePhoto(url: String) {
        // Shows the placeholder while loading or when there is no image; DATA caches the
        // downloaded source, not the resized result.
        Glide.with(requireContext())
            .load(url)
            .placeholder(R.drawable.ic_user_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(profilePhoto)
    }

    private fun validateGender(): Boolean {
        // Checks the gender shown in the input, which holds the stored gender or the one picked in
        // this dialog.
        return inputGender.text.toString().isNotEmpty()
    }

    private fun updatePickers() {
        // Update date and picker values
        val year = userProfile.dateOfBirth.year
        val month = userProfile.dateOfBirth.month
        val day = userProfile.dateOfBirth.day
        // Age counts as valid from the start, even if the stored profile has no date; only
        // confirming a date in the birthday card can clear it.
        validAge = true
        // DatePicker months are zero-based while DateOfBirth months are one-based, so March (3)
        // becomes 2 here; getUserObject adds the 1 back. Any of the three date parts being null
        // leaves the picker at its default date.
        if (year != null && month != null && day != null) birthdatePicker.updateDate(year, month - 1, day)
        // Without a stored gender the picker stays at its default index, and validateGender
        // rejects saving until one is picked.
        if (userProfile.gender != null) genderPicker.value = getGenderValue(userProfile.gender!!)
    }

    private fun getUserObject(): UserProfileInfo {
        // The username is sent exactly as typed, with no trimming.
        val chat = Chat(inputUsername.text.toString(), false)
        // The real date is sent only when the person is at least 18. For example, someone aged 15
        // passes the 13-year check in getSelectedBirthDate but is saved with DateOfBirth(0, 0, 0).
        val birth = if (isAdult()) {
            DateOfBirth(
                birthdatePicker.dayOfMonth, birthdatePicker.month + 1, birthdatePicker.year
            )
        } else {
            DateOfBirth(0, 0, 0)
        }
        // Gender is read from the picker, not from the text field; a stored "Non-binary" is set to
        // index 2 and saved as "Other".
        val user = User(chat, getSelectedGender(), birth)
        return UserProfileInfo(user)
    }

    // The user's calendar is today's date with year, month and day replaced, and it keeps the
    // current time of day. Anyone whose 18th birthday is today counts as an adult, because the
    // cutoff is built a moment later and is not before it; a birthday one day later does not
    // count.
    private fun isAdult(): Boolean {
        val userAge = Calendar.getInstance()
        userAge[Calendar.YEAR] = birthdatePicker.year
        userAge[Calendar.MONTH] = birthdatePicker.month
        userAge[Calendar.DAY_OF_MONTH] = birthdatePicker.dayOfMonth
        val minAdultAge = GregorianCalendar()
        minAdultAge.add(Calendar.YEAR, -18)
        return !minAdultAge.before(userAge)
    }

    private fun getSelectedBirthDate(): String {
        val userAge = Calendar.getInstance()
        userAge[Calendar.YEAR] = birthdatePicker.year
        userAge[Calendar.MONTH] = birthdatePicker.month
        userAge[Calendar.DAY_OF_MONTH] = birthdatePicker.dayOfMonth
        val minAdultAge = GregorianCalendar()
        minAdultAge.add(Calendar.YEAR, -13)
        // This uses the same test as isAdult, but with a cutoff of 13 years. The picker's maxDate
        // already blocks later dates, so this mostly matters if the day changes while the sheet is
        // open.
        validAge = !minAdultAge.before(userAge)
        if (!validAge) Toast.makeText(
            requireContext(),
            resources.getString(R.string.min_user_age_error_message),
            Toast.LENGTH_SHORT
        ).show()
        // The label is built as "<full month name in the device locale> <day>, <year>". The month
        // comes from the calendar, so it stays zero-based internally.
        return userAge.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + birthdatePicker.dayOfMonth + ", " + birthdatePicker.year
    }

    private fun getMaxDate(): Long {
        val minAdultAge = GregorianCalendar()
        minAdultAge.add(Calendar.YEAR, -13)
        // Today minus 13 years, in milliseconds since the epoch, as DatePicker.maxDate needs.
        return minAdultAge.timeInMillis
    }

    private fun getSelectedGender(): String {
        // Any index outside 0 to 2 falls to the last label.
        return when (genderPicker.value) {
            0 -> "Male"
            1 -> "Female"
            2 -> "Other"
            else -> "I prefer no to disclose"
        }
    }

    private fun getGenderValue(gender: String): Int {
        // getSelectedGender's last label is not one of the named cases, so it falls to else and
        // maps back to index 3; unknown strings also land on index 3.
        return when (gender) {
            "Male" -> 0
            "Female" -> 1
            "Other", "Non-binary" -> 2
            else -> 3
        }
    }

    private fun validateUsername(username: String) {
        // Every text change starts its own request with nothing cancelled, so the flag and the
        // list take whichever response finishes last.
        CoroutineScope(Dispatchers.Main).launch {
            val response = authRepository.validateUsername(idToken, username)
            // A null response leaves validUsername and the checker list unchanged from the last
            // answer.
            if (response != null) {
                activity?.runOnUiThread {
                    validUsername = isValidUsername(response.data)
                    usernameCheckersAdapter.setValidations(response.data)
                    usernameCheckersAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun isValidUsername(validations: ArrayList<UsernameValidation>): Boolean {
        // An empty list has nothing that fails, so it counts as valid.
        for (validation in validations) if (!validation.passes) return false
        return true
    }

    private fun showDialogAnimation(view: View) {
        view.visibility = View.VISIBLE
        // Setting a listener here replaces the hide listener on the view's shared animator;
        // without it, the GONE step from an earlier hide would run at the end of this slide-in.
        view.animate().translationY(0f).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
    }

    private fun hideDialogAnimation(view: View) {
        // Slides the card down by its own height, then removes it from layout once the animation
        // ends.
        view.animate().translationY(view.height.toFloat()).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
    }

    private fun hideKeyboard() {
        // The assertion throws if the input-method service is not available; the username field's
        // window token is used to hide the keyboard.
        val imm =
            inputUsername.context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager?
        imm!!.hideSoftInputFromWindow(
            inputUsername.windowToken, 0
        )
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal, for Cancel and for any other way the sheet closes.
        authCallback.onDismissDialog()
    }

    companion object {
        const val TAG = "EditProfileDialogFragment"
    }
}
