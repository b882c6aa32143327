/*
 * Parses an EditText's text as a date with a given SimpleDateFormat and passes only when getAge of
 * that date is at least 18.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OverEighteenValidationRule extends AbsValidationRule<EditText>
{
    private SimpleDateFormat mDateFormat;

    public OverEighteenValidationRule( EditText view )
    {
        // This constructor leaves the date format null, so a check with non-empty text does not
        // pass.
        super( view, "We only accept letters and numbers as usernames. Please try another username." );
    }

    public OverEighteenValidationRule( EditText view, SimpleDateFormat format, String errorMessage )
    {
        super( view, errorMessage );
        mDateFormat = format;
    }

    @Override
    public boolean checkIfValid()
    {
        String target = getView().getText().toString();
        // Empty text or a missing format fails without trying to parse.
        if (!TextUtils.isEmpty(target) && mDateFormat != null) {
            try {
                Date setDate = mDateFormat.parse(target);
                return getAge(setDate) >= 18;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Age in whole years by comparing year, month and day of the month.
     */
    public  int getAge(Date birthdate){
        // Today's year, month and day are read before setTime replaces the calendar's time with
        // the birth date, so this order is required. Both come from the default time zone. The
        // year difference drops by one when this year's birthday has not come yet, for example a
        // birthday one day after today's day in the same month. Calendar.MONTH is zero-based on
        // both sides, so the comparison holds.
        int age;

        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d;
        y= cal.get(Calendar.YEAR);
        m= cal.get(Calendar.MONTH);
        d= cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthdate);

        age= y-cal.get(Calendar.YEAR);
        if(m<cal.get(Calendar.MONTH)
                || (m==cal.get(Calendar.MONTH) && d<cal.get(Calendar.DAY_OF_MONTH)))
            age--;

        return age;
    }
}
