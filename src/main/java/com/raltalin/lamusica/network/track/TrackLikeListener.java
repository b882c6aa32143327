/*
 * Callback contract for like and dislike requests: onSuccess carries a result of type T, such as a
 * resolved id or a FavResponse, and onFail one of the listed messages.
 */
package com.raltalin.lamusica.network.track;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TrackLikeListener<T> {
    /**
     * Sent when the request repeats the stored rating and on Retrofit failures.
     */
    String ERR_EMPTY = "";
    String ERR_DISLIKE_SONG = "Error while trying to dislike a song";
    String ERR_GENERIC_ERROR = "Error";
    String ERR_LIKE_SONG = "Error while trying to like a song";
    String ERR_NOT_LOGGED_IN = "User isn't logged in";
    String ERR_SONG_ALREADY_DISLIKED = "Error, song is already disliked";
    String ERR_SONG_ALREADY_LIKED = "Error, song is already liked";

    @StringDef({ERR_LIKE_SONG, ERR_DISLIKE_SONG, ERR_GENERIC_ERROR, ERR_SONG_ALREADY_DISLIKED,
            ERR_SONG_ALREADY_LIKED, ERR_NOT_LOGGED_IN, ERR_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorType {
    }

    void onSuccess(T action);

    void onFail(@ErrorType String errorMsg);
}
