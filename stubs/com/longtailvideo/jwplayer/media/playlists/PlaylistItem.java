// Stands in for JW Player's playlist item (JW Player SDK, not served): the video file's URL.
package com.longtailvideo.jwplayer.media.playlists;

public class PlaylistItem {

    private final String mFile;

    public PlaylistItem(String file) {
        mFile = file;
    }

    public String getFile() {
        return mFile;
    }
}
