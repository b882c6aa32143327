/*
 * Holds an ordered list of rules and runs them, reporting through a RuleValidatorListener that
 * must be non-null, since it is called on every run. Each run calls processRule on every rule in
 * insertion order, so each rule's cached isValid is refreshed, and then reports whether all rules
 * passed. With no rules, the report is true.
 */
package com.raltalin.lamusica.validation;

import android.view.View;

import java.util.ArrayList;

public class RuleValidator
{

    private ArrayList<AbsValidationRule<? extends View>> mRules;
    private RuleValidatorListener mListener;
    /**
     * Reset at the start of every run so a failure from an earlier run does not carry over.
     */
    private boolean mDirtyHasInvalidRules = false;

    public RuleValidator( RuleValidatorListener listener )
    {
        mListener = listener;
        mRules = new ArrayList<>();
    }

    public void addRule( AbsValidationRule<? extends View> newRule )
    {
        mRules.add( newRule );
    }

    public ArrayList<AbsValidationRule<? extends View>> getRules()
    {
        return mRules;
    }

    /**
     * All rules are processed, not only those for v, so the overall result covers the whole form.
     * onSingleRuleValidated fires for each rule whose view id equals v's, which can be several
     * rules or none. Each fires before the final onRulesValidated.
     */
    public void validateRuleForView( View v )
    {
        mDirtyHasInvalidRules = false;
        for ( AbsValidationRule rule : mRules )
        {
            if ( !rule.processRule() )
            {
                mDirtyHasInvalidRules = true;
            }

            if ( rule.getView().getId() == v.getId() )
            {
                mListener.onSingleRuleValidated( rule );
            }
        }

        mListener.onRulesValidated( !mDirtyHasInvalidRules );
    }

    /**
     * Same pass as validateRuleForView without per-view callbacks.
     */
    public void validate()
    {
        mDirtyHasInvalidRules = false;
        for ( AbsValidationRule rule : mRules )
        {
            if ( !rule.processRule() )
            {
                mDirtyHasInvalidRules = true;
            }
        }
        mListener.onRulesValidated( !mDirtyHasInvalidRules );
    }

}
