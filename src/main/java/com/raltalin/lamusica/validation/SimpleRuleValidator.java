/*
 * Wraps a RuleValidator and acts as its own listener, turning the callback result into a plain
 * boolean return.
 */
package com.raltalin.lamusica.validation;

import android.view.View;

import java.util.ArrayList;

public class SimpleRuleValidator implements RuleValidatorListener {

    RuleValidator mValidator;
    /**
     * Written by onRulesValidated, which validate() calls before returning.
     */
    boolean mAllValid;

    public SimpleRuleValidator() {
        mValidator = new RuleValidator( this );
    }

    /**
     * Runs every rule and returns the result the validator just reported through onRulesValidated.
     */
    public boolean isValidated() {
        mValidator.validate();
        return mAllValid;
    }

    public void addRule( AbsValidationRule<? extends View> newRule ) {
        mValidator.addRule( newRule );
    }

    public ArrayList<AbsValidationRule<? extends View>> getRules() {
        return mValidator.getRules();
    }

    @Override
    public void onRulesValidated( boolean allValid ) {
        mAllValid = allValid;
    }

    @Override
    public void onSingleRuleValidated( AbsValidationRule<? extends View> rule ) {

    }

    /**
     * Reads each rule's cached result and does not re-run any rule, so call isValidated first.
     * Before any run, every rule reads invalid and the first rule added is returned. Returns null
     * when all rules passed.
     */
    public AbsValidationRule<? extends View> getFirstOffendingRule() {
        for (AbsValidationRule<? extends View> rule : mValidator.getRules()) {
            if(!rule.isValid()){
                return rule;
            }
        }
        return null;
    }
}
