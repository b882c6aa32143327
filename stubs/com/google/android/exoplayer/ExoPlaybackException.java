// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): a playback error, carrying ExoPlayer 2's cause.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
