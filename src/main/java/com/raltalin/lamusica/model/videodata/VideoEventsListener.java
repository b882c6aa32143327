/*
 * Callback to compare a video with the playing one, load one, or pause.
 */
package com.raltalin.lamusica.model.videodata;

import com.raltalin.lamusica.model.video.VideoData;

public interface VideoEventsListener {
    boolean isVideoEqualToPlayingVideo(VideoData video);

    void loadVideo(VideoData video, boolean playImmediately);

    void pauseVideo();
}
