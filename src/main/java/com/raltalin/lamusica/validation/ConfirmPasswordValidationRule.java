/*
 * Confirm-field rule that, unlike its parent, fails when both fields are empty.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

public class ConfirmPasswordValidationRule extends SameTextValidationRule {
    public ConfirmPasswordValidationRule( EditText view, EditText anotherView, String message )
    {
        super( view, anotherView, message );
    }

    @Override
    public boolean checkIfValid()
    {
        // The empty check runs first, so two blank fields fail here even though the parent's
        // equality test alone would pass them.
        return !TextUtils.isEmpty( getConfirmEditText().getText() ) && super.checkIfValid();
    }
}
