/*
 * Requires a TextView to hold non-empty text.
 */
package com.raltalin.lamusica.validation;

import android.text.TextUtils;
import android.widget.TextView;

public class RequiredTextViewValidationRule extends AbsValidationRule<TextView>
{

    public RequiredTextViewValidationRule( TextView view, String message )
    {
        super( view, message );
    }

    @Override
    public boolean checkIfValid()
    {
        // Null or zero-length text fails, but whitespace-only text passes.
        return !TextUtils.isEmpty( getView().getText() );
    }
}
