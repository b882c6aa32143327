/*
 * Callback for a video page's click, play and pause events, plus a query for the JW Player state.
 */
package com.raltalin.lamusica.model.videodata;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.raltalin.lamusica.model.video.VideoData;

public interface VideoPageFragmentListener {
    PlayerState getVideoPlayerState();

    void onVideoPageClick(VideoData videoData);

    void onVideoPagePause();

    void onVideoPagePlay();
}
