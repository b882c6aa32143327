/*
 * Account settings screen: inflates the settings layout and adds an options menu with a done
 * action and back navigation. On done, mValidator checks the input; if it passes, UpdateUserTask
 * sends name, email, birthdate and zip code through UserHelper off the main thread, with a
 * progress dialog, then pops back. If it fails, a toast shows the first failing rule's message.
 * The birthdate is picked in a DatePickerDialog that can't go past yesterday and is stored as
 * MM-dd-yyyy text.
 */
package com.raltalin.lamusica.ui.fragment;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;
import com.raltalin.lamusica.validation.SimpleRuleValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserSettingsFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        Navigator.NavListener
        {

    private EditText mName;
    private EditText mEmail;
    private TextView mBirthdate;
    private EditText mZipcode;

    private MenuItem mSave;

    /**
     * Checked before any update is sent; its first offending rule supplies the toast text.
     */
    protected SimpleRuleValidator mValidator;

    public static UserSettingsFragment newInstance() {
        return new UserSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_settings, container, false);

        LaMusicaApplication.get();
        if (LaMusicaApplication.get().getUserData() != null) {
        }

        // Insets are set for a translucent status bar so the content does not sit under it.
        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), root);
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_settings, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The title is set each time the menu is prepared, so it is restored whenever the menu is
        // rebuilt.
        ToolbarUtil.setActionBarTitle(this, R.string.title_account_settings);
    }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
        // Done runs the validator. Up pops the back stack. Both cases still fall through to
        // super's return value.
        if (item.getItemId() == R.id.action_done) {
                boolean proceed = mValidator.isValidated();

                if (proceed) {
                    new UpdateUserTask().execute();
                } else {
                    Toast toast = Toast.makeText(getActivity(), mValidator.getFirstOffendingRule()
                    .getErrorMessage(), Toast.LENGTH_SHORT);
                    // The toast is centered instead of using the default bottom position.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
        } else if (item.getItemId() == android.R.id.home) {
            Navigator.with(this).popBack();
        }
            return super.onOptionsItemSelected(item);
        }

            private String getUserData(TextView textView) {
        return textView.getText().toString();
        }

            @Override
            public boolean isNavUpEnable() {
        return true;
        }

            /**
             * The task's Integer result comes from UserHelper.updateUser. The progress dialog is
             * shown only while the fragment is added, and the cast assumes the host is a
             * LaMusicaBaseActivity.
             */
            private class UpdateUserTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                ((LaMusicaBaseActivity) getActivity()).showProgressDialog(true);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread, so the network update does not block the UI. The field
            // text is read here, as it is at run time.
            UserHelper userHelper = new UserHelper(getContext());
            return userHelper.withPublicData(getUserData(mEmail),
                    getUserData(mBirthdate),
                    getUserData(mZipcode)).updateUser(getUserData(mName));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Hides the loading dialog and pops back whatever Integer the update returned.
            WindowUtil.showHideLoadingDialog(UserSettingsFragment.this, false);
            Navigator.with(UserSettingsFragment.this).popBack();
        }
    }

            private void showDatePicker(String date) {

        // With no stored date, the picker opens on year 1997, month 6, day 1; Calendar months
        // start at 0, so that is July 1.
        if (date == null || date.length() == 0) {
            getDatePicker(1997, 6, 1).show();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            Date currentTime = new Date();

            try {
                // Example: "03-15-1990" parses to year 1990, month 2 (March, counting from 0) and
                // day 15. Text that doesn't match MM-dd-yyyy only prints a stack trace, and no
                // picker is shown.
                Date convertedDate = sdf.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(convertedDate);

                int day = c.get(Calendar.DAY_OF_MONTH);
                int seconds = c.get(Calendar.SECOND);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);

                DatePickerDialog picker = getDatePicker(year, month, day);
                picker.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

            private DatePickerDialog getDatePicker(int year, int month, int day) {
        DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
        Calendar cal = Calendar.getInstance();
        // The max date is now minus one day, so today and later dates can't be chosen.
        cal.add(Calendar.DATE, -1);
        d.getDatePicker().setMaxDate(cal.getTime().getTime());
        return d;
    }

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // monthOfYear is counted from 0, as Calendar.set expects. The time of day keeps its
        // current value, and formatDate drops it.
        c.set(year, monthOfYear, dayOfMonth);

        // Show the chosen date
        mBirthdate.setText(UserSettingsFragment.formatDate(c.getTime()));
    }

    /**
     * A new SimpleDateFormat is made on each call, because that class is not thread-safe to share.
     * Example: March 15, 1990 gives "03-15-1990".
     */
    public static String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        return formatter.format(date);
    }
}
