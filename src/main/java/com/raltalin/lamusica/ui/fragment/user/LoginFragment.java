package com.raltalin.lamusica.ui.fragment.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.service.LoginService;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;
import com.raltalin.lamusica.validation.EmailValidationRule;
import com.raltalin.lamusica.validation.RequiredValidationRule;
import com.raltalin.lamusica.validation.SimpleRuleValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sign-in and sign-up pages: the email and password fields with their rules, the
 * expanding of the page when the email field is chosen, and the login service's results.
 */
public abstract class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * The host grows the page's toolbar when the user chooses to type an email.
     */
    public interface OnExpandFragment {
        void expandFragment();
    }

    protected SimpleRuleValidator mValidator;
    protected AutoCompleteTextView mEmailView;
    protected EditText mPasswordView;
    private boolean mExpanded;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If either extra is missing, it reads as 0.
            onBroadcastReceived(intent.getIntExtra(LoginService.EXTRA_ORIGINAL_ACTION, 0),
                    intent.getIntExtra(LoginService.EXTRA_RESPONSE_CODE, 0));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailView = (AutoCompleteTextView) view.findViewById(R.id.email);
        mPasswordView = (EditText) view.findViewById(R.id.password);
        // The first click on the email field expands the page (see onClick).
        mEmailView.setOnClickListener(this);

        // The email that signed in last is offered again.
        List<String> emails = new ArrayList<>();
        // With no stored email the list stays empty and no suggestion shows.
        String lastEmail = getActivity().getSharedPreferences("user_account", 0).getString("email", null);
        if (lastEmail != null) emails.add(lastEmail);
        mEmailView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, emails));

        // Rebuilt with each new view, so the rules hold the current fields: a well-formed email
        // and a non-empty password.
        mValidator = new SimpleRuleValidator();
        mValidator.addRule(new EmailValidationRule(mEmailView, getString(R.string.validation_email_format)));
        mValidator.addRule(new RequiredValidationRule(mPasswordView, getString(R.string.validation_password_required)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results are heard only while the page is resumed. onPause unregisters, so each
        // registration here must be paired with that call.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mReceiver, new IntentFilter(LoginService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only the first click expands, since nothing here sets mExpanded back to false. The flag
        // is set even when the host doesn't implement OnExpandFragment.
        if (v.getId() == R.id.email && !mExpanded) {
            mExpanded = true;
            if (getActivity() instanceof OnExpandFragment) {
                ((OnExpandFragment) getActivity()).expandFragment();
            }
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public AutoCompleteTextView getEmailView() {
        return mEmailView;
    }

    public EditText getPasswordView() {
        return mPasswordView;
    }

    /**
     * The field's text without surrounding spaces, or null when it is empty.
     */
    protected String getUserData(TextView view) {
        String text = view.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * Signs in with a social network's token and secret.
     */
    protected void loginSocial(String token, String secret) {
        LoginService.social(getActivity(), token, secret);
    }

    /**
     * A result of the login service: the action's code (LoginService.CODE_ACTION_*) and its
     * response code, negative for a failure. A failure ends the progress dialog.
     */
    protected void onBroadcastReceived(int action, int responseCode) {
        // Only failures close the dialog, and only on a LaMusicaBaseActivity host. On success,
        // subclasses decide what happens.
        if (responseCode < 0 && getActivity() instanceof LaMusicaBaseActivity) {
            ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
        }
    }

    /**
     * The page's title, a string resource.
     */
    public abstract int getTitle();
}
