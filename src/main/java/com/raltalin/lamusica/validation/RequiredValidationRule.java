/*
 * Requires an EditText to hold non-empty text.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

public class RequiredValidationRule extends AbsValidationRule<EditText>
{

    public RequiredValidationRule( EditText view, String message )
    {
        super( view, message );
    }

    @Override
    public boolean checkIfValid()
    {
        // Whitespace-only text counts as filled in and passes.
        return !TextUtils.isEmpty( getView().getText() );
    }
}
