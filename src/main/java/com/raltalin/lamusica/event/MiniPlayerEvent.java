/*
 * Carries a VISIBLE or HIDE int action, with isVisible as the only boolean check.
 */
package com.raltalin.lamusica.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MiniPlayerEvent {

    public static final int VISIBLE = 0x0000;

    public static final int HIDE    = 0x0001;

    /**
     * Static, so every instance and all callers share this one value.
     */
    public static int section;

    private @Action int mAction;

    public MiniPlayerEvent(@Action int action) {
        mAction = action;
    }

    public @Action int getAction() {
        return mAction;
    }

    /**
     * True only for VISIBLE; HIDE or any unlisted int gives false.
     */
    public boolean isVisible() {
        return mAction == VISIBLE;
    }

    @IntDef({VISIBLE, HIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }
}
