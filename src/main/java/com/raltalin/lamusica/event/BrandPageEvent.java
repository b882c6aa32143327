/*
 * Wraps an int action whose only defined value is REFRESH. The source-only IntDef lets lint flag
 * other ints, but nothing rejects them at runtime.
 */
package com.raltalin.lamusica.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BrandPageEvent {

    public static final int REFRESH = 0x0000;

    private int mAction;

    public BrandPageEvent(@Action int action) {
        mAction = action;
    }

    public @Action int getAction() {
        return mAction;
    }

    @IntDef(value = {REFRESH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }


}
