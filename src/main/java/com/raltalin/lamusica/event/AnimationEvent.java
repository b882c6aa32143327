/*
 * Carries one of three string modes (pause, resume, cancel), with one boolean check per mode. The
 * Action annotation is source-retained, so only lint restricts the values.
 */
package com.raltalin.lamusica.event;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnimationEvent {

    public static final String PAUSE = "pause";

    public static final String RESUME = "resume";

    public static final String CANCEL = "cancel";

    /**
     * Public and mutable; a value outside the three constants makes every check return false.
     */
    public @Action String mode;

    public AnimationEvent(@Action String mode) {
        this.mode = mode;
    }

    public boolean isPaused() {
        return PAUSE.equals(mode);
    }

    public boolean isResumed() {
        return RESUME.equals(mode);
    }

    public boolean isCanceled() {
        return CANCEL.equals(mode);
    }

    @StringDef({PAUSE, RESUME, CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}

}
