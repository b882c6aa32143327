/*
 * Accepts a non-empty EditText text made only of lowercase ASCII letters and digits.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

public class UsernameValidationRule extends AbsValidationRule<EditText>
{

    public UsernameValidationRule( EditText view )
    {
        super( view, "We only accept letters and numbers as usernames. Please try another username." );
    }

    public UsernameValidationRule( EditText view, String errorMessage )
    {
        super( view, errorMessage );
    }

    @Override
    public boolean checkIfValid()
    {
        String target = getView().getText().toString();
        // Empty text fails, because the pattern alone would accept it through its '*'.
        if ( !TextUtils.isEmpty( target ) )
        {
            // "abc12" passes, while "Abc" or "ab_c" fails, since uppercase and other characters
            // are outside the class.
            return target.matches( "^[a-z0-9]*$" );
        }

        return false;
    }

}
