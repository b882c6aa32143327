/*
 * Carries an "add" or "remove" action string, which lint checks through the source-only Action
 * annotation. mAction is public, so it can be read directly or through getAction.
 */
package com.raltalin.lamusica.event;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JwPlayerStateEvent {

    public static final String ADD = "add";

    public static final String REMOVE = "remove";

    public String mAction;

    public JwPlayerStateEvent(@Action String action) {
        mAction = action;
    }

    public @Action String getAction() {
        return mAction;
    }

    @StringDef({ADD, REMOVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}

}
