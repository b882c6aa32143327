// Stands in for JW Player's player view (JW Player SDK, not served). It plays nothing: it keeps the
// config, the loaded playlist and a player state that play, pause and stop move, and tells the play
// listeners of each start; the video has no duration and no position.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {

    private PlayerConfig mConfig = new PlayerConfig();
    private final List<PlaylistItem> mPlaylist = new ArrayList<>();
    private PlayerState mState = PlayerState.IDLE;
    private final List<VideoPlayerEvents.OnPlayListener> mPlayListeners = new ArrayList<>();

    public JWPlayerView(Context context) {
        super(context);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(PlayerConfig config) {
        mConfig = config;
    }

    public PlayerConfig getConfig() {
        return mConfig;
    }

    public void load(PlaylistItem item) {
        mPlaylist.clear();
        mPlaylist.add(item);
        mState = PlayerState.IDLE;
    }

    public List<PlaylistItem> getPlaylist() {
        return mPlaylist;
    }

    public void play() {
        if (mPlaylist.isEmpty() || mState == PlayerState.PLAYING) {
            return;
        }
        PlayerState old = mState;
        mState = PlayerState.PLAYING;
        for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<>(mPlayListeners)) {
            listener.onPlay(old);
        }
    }

    public void pause() {
        if (mState == PlayerState.PLAYING || mState == PlayerState.BUFFERING) {
            mState = PlayerState.PAUSED;
        }
    }

    public void stop() {
        mState = PlayerState.IDLE;
    }

    public PlayerState getState() {
        return mState;
    }

    /**
     * The quality index is ignored here, while JW Player switches the stream to that quality
     * level.
     */
    public void setCurrentQuality(int quality) {
    }

    public long getDuration() {
        return 0;
    }

    public long getPosition() {
        return 0;
    }

    /**
     * The position is ignored here, while JW Player moves playback to it.
     */
    public void seek(long position) {
    }

    public void onResume() {
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        stop();
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        mPlayListeners.add(listener);
    }

    /**
     * The listener is dropped, so it is never told of an end; JW Player keeps it and calls it when
     * an item completes.
     */
    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
    }

    public void addOnMetaListener(VideoPlayerEvents.OnMetaListener listener) {
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListener listener) {
    }

    public void addOnSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
    }
}
