// Stands in for JW Player's player states (JW Player SDK, not served).
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    IDLE, BUFFERING, PLAYING, PAUSED
}
