/*
 * Passes when two EditTexts hold the same text.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.EditText;

public class SameTextValidationRule extends AbsValidationRule<EditText>
{
    private EditText mAnotherView;

    public SameTextValidationRule( EditText view, EditText anotherView, String message )
    {
        super( view, message );
        mAnotherView = anotherView;
    }

    public EditText getConfirmEditText()
    {
        return mAnotherView;
    }

    @Override
    public boolean checkIfValid()
    {
        // TextUtils.equals compares the characters, so two empty fields are equal and pass.
        return TextUtils.equals( getView().getText(), mAnotherView.getText() );
    }
}
