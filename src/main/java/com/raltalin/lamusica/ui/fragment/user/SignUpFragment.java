/*
 * Drives a two-step sign-up screen held in a ViewFlipper. The first step takes email and password,
 * checked by the inherited mValidator plus a confirm-password rule. The second step takes name,
 * birth date, zip code, gender and a newsletter opt-in, checked by mSignUpValidator. The flipper
 * advances either from the keyboard action on the confirm-password field or from a 603 broadcast
 * after a social login. The done menu action then sends either an email sign-up or a social
 * sign-up through LoginService, chosen by whether a social token was stored. Birth dates pass
 * between the date picker and the text view as MM-dd-yyyy strings.
 */
package com.raltalin.lamusica.ui.fragment.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.service.LoginService;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;
import com.raltalin.lamusica.validation.ConfirmPasswordValidationRule;
import com.raltalin.lamusica.validation.EmailValidationRule;
import com.raltalin.lamusica.validation.RequiredTextViewValidationRule;
import com.raltalin.lamusica.validation.RequiredValidationRule;
import com.raltalin.lamusica.validation.SimpleRuleValidator;
import com.raltalin.lamusica.validation.ZipCodeValidationRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignUpFragment extends LoginFragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = SignUpFragment.class.getSimpleName();

    private AutoCompleteTextView mTwitterEmail;
    /**
     * A plain TextView rather than an EditText, so its text only changes through onDateSet;
     * showDatePicker parses that same MM-dd-yyyy text back.
     */
    private TextView mBirthDate;
    private EditText mName, mZipCode, mConfirmPassword;
    private CheckBox mSubscribe;

    /**
     * Holds the rules for the details step; it is built in onViewCreated and gains an email rule
     * in the social flow.
     */
    protected SimpleRuleValidator mSignUpValidator;
    /**
     * Read by onPrepareOptionsMenu to show the done action; it is set by showSignUpDetails and
     * cleared on a duplicate-account response.
     */
    private boolean mShowingDetails = false;
    /**
     * Set by loginSocial. A non-empty mToken routes the done action to registerSocial, and a
     * non-null mSecret makes showSignUpDetails reveal the separate email field.
     */
    private String mToken, mSecret;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_signup, container, false);

        mTwitterEmail = (AutoCompleteTextView) view.findViewById(R.id.user_email);
        mBirthDate = (TextView) view.findViewById(R.id.user_birthdate);
        mName = (EditText) view.findViewById(R.id.user_name);
        mZipCode = (EditText) view.findViewById(R.id.user_zipcode);
        mBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current text so the picker reopens on the previously chosen date;
                // empty text falls back to the default date.
                showDatePicker(mBirthDate.getText().toString());
            }
        });

        mSubscribe = (CheckBox) view.findViewById(R.id.user_subscribe);

        mConfirmPassword = (EditText) view.findViewById(R.id.password_confirm);
        // The custom action id R.id.login is one of the ids the listener below accepts, so the
        // labelled key triggers validation.
        mConfirmPassword.setImeActionLabel(getString(R.string.login_action_sign_up), R.id.login);
        mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the id reported when a hardware Enter key is pressed, so that key
                // also submits step one.
                if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                    // mValidator carries the first-step rules plus the confirm-password rule added
                    // in onViewCreated; on failure only the first failing rule's message is shown.
                    final boolean proceedToNextScreen = mValidator.isValidated();
                    if (!proceedToNextScreen) {
                        Toast toast = Toast.makeText(getActivity(), mValidator.getFirstOffendingRule().getErrorMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        showSignUpDetails(true);
                    }
                    // Consumes every accepted action, pass or fail, so the keyboard performs no
                    // default action of its own.
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The zip code gets two rules, one for presence and one for format, so an empty field and
        // a malformed one give different messages.
        mSignUpValidator = new SimpleRuleValidator();
        mSignUpValidator.addRule(new RequiredTextViewValidationRule(mBirthDate, getString(R.string.validation_birthdate_required)));
        mSignUpValidator.addRule(new RequiredValidationRule(mZipCode, getString(R.string.validation_zipcode_required)));
        mSignUpValidator.addRule(new ZipCodeValidationRule(mZipCode, getString(R.string.validation_zipcode_format)));

        // Links the confirm field to mPasswordView, so step one fails unless both fields hold the
        // same text.
        mValidator.addRule(new ConfirmPasswordValidationRule(mConfirmPassword, mPasswordView, getString(R.string.validation_match_password)));
    }

    @Override
    public int getTitle() {
        return R.string.login_action_sign_up;
    }

    @Override
    protected void onBroadcastReceived(int action, int responseCode) {
        super.onBroadcastReceived(action, responseCode);
        switch (action) {
            case 601: {
                // Sign-up response; -5 means the account already exists
                if (responseCode == -5) {
                    // Moves the flipper on from the details view, then flags the email and clears
                    // both password fields so the user must retype them.
                    final ViewFlipper viewFlipper = (ViewFlipper) getView().findViewById(R.id.view_flipper);
                    viewFlipper.showNext();
                    EditText emailView = getEmailView();
                    emailView.setError(getString(R.string.login_error_account_already_exist));
                    getPasswordView().setText("");
                    mConfirmPassword.setText("");
                    mShowingDetails = false;
                    // Re-runs onPrepareOptionsMenu now that mShowingDetails is false.
                    getActivity().supportInvalidateOptionsMenu();

                    if (getActivity() instanceof LaMusicaBaseActivity) {
                        ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
                    }
                    break;
                }
                // Any 601 response code other than -5 counts as success: the activity returns
                // RESULT_OK with its own intent and closes.
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                getActivity().finish();
                break;
            }
            case 603: {
                // Display details
                if (responseCode == 0) {
                    // Only code 0 opens the details step; other 603 codes do nothing in this
                    // method.
                    showSignUpDetails(true);
                    if (getActivity() instanceof LaMusicaBaseActivity) {
                        ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
                    }
                }
                break;
            }
            default:
                // Any other action only dismisses the progress dialog.
                if (getActivity() instanceof LaMusicaBaseActivity) {
                    ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
                }
                break;
        }
    }

    /**
     * Checks only the details-step rules, since email and password were validated before the
     * flipper advanced; the caller ignores the returned flag.
     */
    private boolean attemptRegister() {
        final String email = getEmailView().getText().toString();
        final String password = getPasswordView().getText().toString();

        final boolean proceedToRegister = mSignUpValidator.isValidated();
        if (proceedToRegister) {
            // Display the progress dialog
            if (getActivity() instanceof LaMusicaBaseActivity) {
                ((LaMusicaBaseActivity) getActivity()).showProgressDialog(true);
            }
            LoginService.signUp(getActivity(),
                    email,
                    password,
                    getUserData(mName),
                    getUserData(mBirthDate),
                    getUserData(mZipCode),
                    isMaleChecked(),
                    mSubscribe.isChecked());
        } else {
            Toast toast = Toast.makeText(getActivity(), mSignUpValidator.getFirstOffendingRule().getErrorMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        return proceedToRegister;
    }

    private boolean isMaleChecked() {
        final RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.user_gender);
        final int id = radioGroup.getCheckedRadioButtonId();
        // An empty group reports -1, so no selection gives false, the same result as choosing the
        // other button.
        return id == R.id.user_male;
    }

    /**
     * The flipper always advances whatever the argument is; the argument only sets
     * mShowingDetails, and both callers pass true.
     */
    private void showSignUpDetails(boolean show) {
        final ViewFlipper viewFlipper = (ViewFlipper) getView().findViewById(R.id.view_flipper);
        viewFlipper.showNext();
        mShowingDetails = show;
        getActivity().supportInvalidateOptionsMenu();

        // mSecret is non-null only after loginSocial, so the email sign-up path never shows the
        // extra email field.
        if (mSecret != null) {
            // Social sign-up: ask for the email address separately
            mTwitterEmail.setVisibility(View.VISIBLE);
            mSignUpValidator.addRule(new EmailValidationRule(mTwitterEmail, getString(R.string.validation_email_format)));
            // Reuses the main email view's suggestion adapter for the separate email field.
            mTwitterEmail.setAdapter((ArrayAdapter) getEmailView().getAdapter());
            mTwitterEmail.requestFocus();
        }

    }

    private void showDatePicker(String oldDate) {
        // Calendar months are zero-based, so the default arguments open the picker on 1 July 1997.
        if (oldDate == null || oldDate.length() == 0) {
            // Default date when none has been picked yet
            getDatePicker(1997, 6, 1).show();
        } else {
            // Uses the same pattern as formatDate so the text round-trips; for example
            // "03-15-2001" yields month index 2, day 15 and year 2001.
            SimpleDateFormat formater = new SimpleDateFormat("MM-dd-yyyy");
            Date date = new Date();

            try {
                date = formater.parse(oldDate);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                final int month = calendar.get(Calendar.MONTH);
                final int year = calendar.get(Calendar.YEAR);
                getDatePicker(year, month, day).show();
            } catch (ParseException e) {
                // Text that fails to parse opens no dialog at all.
                e.printStackTrace();
            }
        }
    }

    private DatePickerDialog getDatePicker(int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);

        // The latest selectable date is this moment minus one day, so today and any future date
        // are blocked.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);

        datePickerDialog.getDatePicker().setMaxDate(cal.getTime().getTime());

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set changes only the date fields and keeps the current time of day, which the date-only
        // format then drops.
        calendar.set(year, month, day);

        final String formattedDate = formatDate(calendar.getTime());
        mBirthDate.setText(formattedDate);
    }

    /**
     * Public and static so other code can produce the same MM-dd-yyyy text that showDatePicker
     * expects.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        return formatter.format(date);
    }

    @Override
    protected void loginSocial(String token, String secret) {
        // Stores the credentials before the service call so that the later details step and the
        // done action can use them.
        mToken = token;
        mSecret = secret;

        // Login
        LoginService.social(getActivity(), mToken, mSecret);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the email option reveals both password fields and hides the divider and
        // social-login containers.
        if (v.getId() == R.id.email) {
            // Show the password view
            getPasswordView().setVisibility(View.VISIBLE);
            mConfirmPassword.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.container_or).setVisibility(View.GONE);
            getView().findViewById(R.id.container_social).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.login_sign_up, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // This only ever turns the done item on; it is never hidden here.
        if (mShowingDetails) {
            menu.findItem(R.id.action_done).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_done) {
            // isEmpty treats both null and "" as the email sign-up flow.
            if (TextUtils.isEmpty(mToken)) {
                attemptRegister();
            } else {
                registerSocial();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Validates the details step, then sends the stored token and secret together with the profile
     * fields.
     */
    private void registerSocial() {
        final boolean proceedToRegister = mSignUpValidator.isValidated();
        if (proceedToRegister) {
            String email = getUserData(getEmailView());
            // Falls back to the separate email field shown during social sign-up when the main
            // email view is empty.
            if (TextUtils.isEmpty(email)) {
                email = getUserData(mTwitterEmail);
            }
            LoginService.social(getActivity(),
                    mToken,
                    mSecret,
                    email,
                    getUserData(mName),
                    getUserData(mBirthDate),
                    getUserData(mZipCode),
                    isMaleChecked(),
                    mSubscribe.isChecked());
        } else {
            Toast toast = Toast.makeText(getActivity(), mSignUpValidator.getFirstOffendingRule().getErrorMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
