// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): the audio output's error types.
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {
        public InitializationException(Throwable cause) {
            super(cause);
        }
    }

    public static final class WriteException extends Exception {
        public WriteException(Throwable cause) {
            super(cause);
        }
    }

    private AudioTrack() {}
}
