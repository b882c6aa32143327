/*
 * Provides the sign-in form of the login screen and handles the result of a sign-in. A sign-in
 * starts from the keyboard action or the sign-in menu item. The email and password views, the
 * validator and the expanded state come from LoginFragment. A failed validation shows a toast; a
 * passing one shows the activity's progress dialog and calls LoginService.signIn. The result
 * arrives later in onBroadcastReceived, which either finishes the activity with RESULT_OK or hides
 * the dialog and sets an error on the field at fault.
 */
package com.raltalin.lamusica.ui.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.service.LoginService;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;

public class SignInFragment extends LoginFragment {

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_signin, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getPasswordView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is reported for the Enter key on a hardware keyboard. Returning true
                // consumes the action, so the editor does no further handling of it.
                if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.login_sign_in, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The sign-in item is made visible only while isExpanded is true; otherwise its visibility
        // stays as the menu resource set it.
        if (isExpanded()) {
            menu.findItem(R.id.action_sign_in).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sign-in item is handled here; any other item goes to the superclass, and its
        // answer is returned.
        final boolean ret;
        if (item.getItemId() == R.id.action_sign_in) {
            attemptLogin();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public int getTitle() {
        return R.string.login_action_sign_in;
    }

    public void attemptLogin() {

        final String emailStr, passwordStr;
        emailStr = getEmailView().getText().toString();
        passwordStr = getPasswordView().getText().toString();
        // cancel is true when any validator rule fails. The message of the first failing rule is
        // the one the toast shows.
        boolean cancel = !mValidator.isValidated();


        if (cancel) {
            // Show a toast with the first error to correct
            Toast toast =
                    Toast.makeText(getActivity(), mValidator.getFirstOffendingRule().getErrorMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {

            // Show the progress dialog
            if (getActivity() instanceof LaMusicaBaseActivity) {
                ((LaMusicaBaseActivity) getActivity()).showProgressDialog(true);
            }

            // Attempt to sign in
            LoginService.signIn(getActivity(), emailStr, passwordStr);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicking the email field invalidates the menu, so onPrepareOptionsMenu runs again and
        // can show the sign-in item.
        if (v.getId() == R.id.email) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onBroadcastReceived(int action, int responseCode) {
        super.onBroadcastReceived(action, responseCode);
        // Check for the result of the sign in
        switch (action) {
            // The base class sees every broadcast first. Only action 602 is handled here, and any
            // response code other than a positive one, -3 or -4 leaves the form and the progress
            // dialog unchanged.
            case 602:

                if (responseCode > 0) {
                    // The login was successful, finish the activity and return a successful result
                    getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                    getActivity().finish();
                } else if (responseCode == -3) {
                    if (getActivity() instanceof LaMusicaBaseActivity) {
                        ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
                    }
                    // The user provided the correct email, but an incorrect password
                    getPasswordView().setError(getString(R.string.login_error_incorrect_password));
                    getPasswordView().requestFocus();
                } else if (responseCode == -4) {
                    if (getActivity() instanceof LaMusicaBaseActivity) {
                        ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
                    }
                    // The user provided an email that is not registered in the database
                    getEmailView().setError(getString(R.string.login_error_account_nonexistent));
                    getEmailView().requestFocus();
                }
                // We're finished trying to log in
                break;
        }
    }

}
