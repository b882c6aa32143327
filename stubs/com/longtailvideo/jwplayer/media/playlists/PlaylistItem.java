// Stands in for JW Player's playlist item (JW Player SDK, not served): a video file's URL, which
// the stand-in player doesn't play.
package com.longtailvideo.jwplayer.media.playlists;

public class PlaylistItem {

    /**
     * The file is dropped; the SDK's item keeps it.
     */
    public PlaylistItem(String file) {
    }
}
