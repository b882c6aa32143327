/*
 * Checks an EditText against Android's stock email pattern, with a default message or a given one.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

public class EmailValidationRule extends AbsValidationRule<EditText>
{

    public EmailValidationRule( EditText view )
    {
        super( view, "Email address is not valid." );
    }

    public EmailValidationRule( EditText view, String errorMessage )
    {
        super( view, errorMessage );
    }

    @Override
    public boolean checkIfValid()
    {
        String target = getView().getText().toString();
        // Empty text fails without running the pattern, so this rule also makes the field
        // required.
        if ( !TextUtils.isEmpty( target ) )
        {
            return Patterns.EMAIL_ADDRESS.matcher( target ).matches();
        }

        return false;
    }
}
