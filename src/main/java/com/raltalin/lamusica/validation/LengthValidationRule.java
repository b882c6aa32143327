/*
 * Checks that an EditText's text length lies within optional inclusive bounds, where -1 turns a
 * bound off.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

public class LengthValidationRule extends AbsValidationRule<EditText>
{

    private int mMin, mMax;

    /**
     * @param view
     * @param message
     * @param min -1 for no minimum length
     * @param max -1 for no maximum length
     */
    public LengthValidationRule( EditText view, String message, int min, int max )
    {
        super( view, message );
        mMin = min;
        mMax = max;
    }

    @Override
    public boolean checkIfValid()
    {
        String content = getView().getText().toString();
        boolean maxOkay, minOkay;
        maxOkay = minOkay = true;

        // With min 3 and max 8, "ab" fails the minimum, "abc" passes, and "abcdefghi" fails the
        // maximum.
        if ( mMin > -1 )
        {
            // Empty text fails whenever min is above 0. With min 0 it passes, since a length of 0
            // is not below 0.
            if ( mMin > 0 && TextUtils.isEmpty( content ) )
            {
                minOkay = false;
            }
            else
            {
                minOkay = content.length() >= mMin;
            }
        }

        if ( mMax > -1 )
        {
            // Any maximum above 0 also rejects empty text, so max 5 alone makes the field
            // required. Max 0 accepts only empty text.
            if ( mMax > 0 && TextUtils.isEmpty( content ) )
            {
                maxOkay = false;
            }
            else
            {
                maxOkay = content.length() <= mMax;
            }
        }

        return minOkay && maxOkay;
    }

}
