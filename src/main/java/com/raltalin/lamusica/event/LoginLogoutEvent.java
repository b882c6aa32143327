/*
 * Carries a login or logout action string, with one boolean check for each value.
 */
package com.raltalin.lamusica.event;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginLogoutEvent {

    public static final String LOGIN = "login";

    public static final String LOGOUT = "logout";

    private @Action
    String mAction;

    /**
     * Leaves mAction null, so both isLogin and isLogout return false.
     */
    public LoginLogoutEvent() {
    }

    public LoginLogoutEvent(@Action String mAction) {
        this.mAction = mAction;
    }

    public boolean isLogin() {
        return LOGIN.equals(mAction);
    }

    public boolean isLogout() {
        return LOGOUT.equals(mAction);
    }

    @StringDef(value = {LOGIN, LOGOUT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }
}
