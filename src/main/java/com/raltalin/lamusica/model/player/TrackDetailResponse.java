/*
 * Holds the status part of a track details response and tells whether its error message reports a
 * missing track.
 */
package com.raltalin.lamusica.model.player;

import android.text.TextUtils;

public class TrackDetailResponse {
    public String code;
    public String errorMessage;

    private static final String ERR_TRACK_NOT_FOUND = "No track found with id";

    /**
     * False for a null or empty message; otherwise a case-sensitive substring match, so
     * surrounding text such as a trailing id does not matter.
     */
    public boolean isTrackNotFound(){
        return !TextUtils.isEmpty(errorMessage) && errorMessage.contains(ERR_TRACK_NOT_FOUND);
    }
}
