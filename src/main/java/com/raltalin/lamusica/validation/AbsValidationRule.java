/*
 * Base for rules that check one view. Subclasses implement checkIfValid, and processRule runs it
 * and caches the result that isValid later returns without re-checking.
 */
package com.raltalin.lamusica.validation;

import android.view.View;

public abstract class AbsValidationRule<T extends View> {

    private T mView;
    private String mErrorMessage;
    /**
     * False until processRule or setValid runs, so a rule that has never been checked reads as
     * invalid.
     */
    private boolean mWasValidLastCheck = false;

    public AbsValidationRule( T view, String message )
    {
        mView = view;
        mErrorMessage = message;
        // RuleValidator matches rules to views by id, so a view with no id is rejected here.
        if ( mView.getId() == View.NO_ID )
        {
            throw new RuntimeException( "Views used for validation must have a unique ID assigned to them." );
        }
    }

    public T getView()
    {
        return mView;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public boolean isValid()
    {
        return mWasValidLastCheck;
    }

    public void setValid( boolean valid )
    {
        mWasValidLastCheck = valid;
    }

    public boolean processRule()
    {
        boolean valid = checkIfValid();
        setValid( valid );
        return valid;
    }

    public abstract boolean checkIfValid();

}
