/*
 * Callbacks from RuleValidator: per-view rule results during validateRuleForView, then one overall
 * result at the end of each run.
 */
package com.raltalin.lamusica.validation;

import android.view.View;

public interface RuleValidatorListener
{

    public void onRulesValidated( boolean allValid );
    public void onSingleRuleValidated( AbsValidationRule<? extends View> rule );

}
