package com.raltalin.lamusica.network.follow;

/**
 * Told when a follow or unfollow is done: the action's result, and 1003 when it succeeded or 1002
 * when it failed.
 */
public abstract class FollowCallback {

    public FollowCallback() {
    }

    /**
     * value is null on failure; response is 1003 on success, 1002 on failure.
     */
    public abstract void onActionDone(Object value, int response);
}
