/*
 * Accepts a five-digit ZIP code with an optional four-digit extension.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

public class ZipCodeValidationRule extends AbsValidationRule<EditText>
{

    public ZipCodeValidationRule( EditText view )
    {
        super( view, "Zip code is not valid." );
    }

    public ZipCodeValidationRule( EditText view, String errorMessage )
    {
        super( view, errorMessage );
    }

    @Override
    public boolean checkIfValid()
    {
        String target = getView().getText().toString();
        // Empty text fails without running the pattern.
        if ( !TextUtils.isEmpty( target ) )
        {
            // "12345" and "12345-6789" pass, while "1234", "123456" and "12345-67" fail. The
            // pattern is compiled again on every check.
            Pattern p = Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$");
            return p.matcher( target ).matches();
        }

        return false;
    }

}
