/*
 * Pairs any object with an optional string tag.
 */
package com.raltalin.lamusica.event;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class FollowEvent {

    private Object mObject;

    private String mTag;

    public FollowEvent(Object object) {
        mObject = object;
    }

    public FollowEvent(Object object, @Nullable String tag) {
        mObject = object;
        mTag = tag;
    }

    public Object getObject() {
        return mObject;
    }

    /**
     * Returns true only when both tags are non-empty and equal. Two null or empty tags never
     * match, and the one-argument constructor leaves mTag null.
     */
    public boolean tagIsEqualsTo(String tag) {
        return !TextUtils.isEmpty(mTag) && !TextUtils.isEmpty(tag) && mTag.equals(tag);
    }
}
