// Stands in for ExoPlayer 1 (com.google.android.exoplayer 1.x, not served), the player of the older
// version's LaMusicaPlayer: the members it calls, handing the work on to ExoPlayer 2
// (com.google.android.exoplayer2 2.19.1). A player made by Factory builds its ExoPlayer 2 player when
// prepared with an audio renderer, with the renderer's buffer sizes, and reports ExoPlayer 2's states
// and errors as ExoPlayer 1's.
package com.google.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Impl keeps its own playWhenReady flag and state and sends both to every listener on each change.
 * The ExoPlayer 2 player exists only from a prepare that finds an audio renderer until release.
 * Until then, the position getters give 0 or UNKNOWN_TIME, and setPlayWhenReady only records and
 * reports the flag.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        public static final int DEFAULT_MIN_BUFFER_MS = 2500;
        public static final int DEFAULT_MIN_REBUFFER_MS = 5000;

        public static ExoPlayer newInstance(int rendererCount) {
            return newInstance(rendererCount, DEFAULT_MIN_BUFFER_MS, DEFAULT_MIN_REBUFFER_MS);
        }

        /**
         * Unlike ExoPlayer 1, rendererCount is ignored; only the two buffer times are kept.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new Impl(minBufferMs, minRebufferMs);
        }

        private Factory() {}
    }

    void addListener(Listener listener);
    void prepare(TrackRenderer... renderers);
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    long getCurrentPosition();
    long getBufferedPosition();
    long getDuration();
    void stop();
    void release();

    final class Impl implements ExoPlayer, Player.Listener {
        private final int minBufferMs;
        private final int minRebufferMs;
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private com.google.android.exoplayer2.ExoPlayer player;
        private MediaCodecAudioTrackRenderer renderer;
        private boolean playWhenReady;
        private int state = STATE_IDLE;

        Impl(int minBufferMs, int minRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.minRebufferMs = minRebufferMs;
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            if (player != null) player.release();
            renderer = null;
            // Unlike ExoPlayer 1, which prepares every renderer given, only the last
            // MediaCodecAudioTrackRenderer is kept and the rest are ignored; with none, nothing is
            // prepared and the state is left as it was.
            for (TrackRenderer r : renderers) {
                if (r instanceof MediaCodecAudioTrackRenderer) renderer = (MediaCodecAudioTrackRenderer) r;
            }
            if (renderer == null) return;
            int segment = renderer.source.getAllocator().getIndividualAllocationLength();
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new com.google.android.exoplayer2.upstream.DefaultAllocator(true, segment))
                    .setTargetBufferBytes(renderer.source.getRequestedBufferSize())
                    .setBufferDurationsMs(Math.max(minBufferMs, DefaultLoadControl.DEFAULT_MIN_BUFFER_MS),
                            DefaultLoadControl.DEFAULT_MAX_BUFFER_MS, minBufferMs, minRebufferMs)
                    .build();
            player = new com.google.android.exoplayer2.ExoPlayer.Builder(applicationContext())
                    .setLoadControl(loadControl)
                    .build();
            player.addListener(this);
            renderer.attach(player);
            player.setMediaSource(renderer.source.toMediaSource());
            player.setPlayWhenReady(playWhenReady);
            setState(STATE_PREPARING);
            player.prepare();
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (player != null) {
                this.playWhenReady = playWhenReady;
                player.setPlayWhenReady(playWhenReady);
            } else if (this.playWhenReady != playWhenReady) {
                this.playWhenReady = playWhenReady;
                notifyState();
                for (Listener l : listeners) l.onPlayWhenReadyCommitted();
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public long getCurrentPosition() {
            return player == null ? 0 : player.getCurrentPosition();
        }

        @Override
        public long getBufferedPosition() {
            if (player == null) return UNKNOWN_TIME;
            long position = player.getBufferedPosition();
            return position == com.google.android.exoplayer2.C.TIME_UNSET ? UNKNOWN_TIME : position;
        }

        @Override
        public long getDuration() {
            if (player == null) return UNKNOWN_TIME;
            long duration = player.getDuration();
            return duration == com.google.android.exoplayer2.C.TIME_UNSET ? UNKNOWN_TIME : duration;
        }

        @Override
        public void stop() {
            if (player != null) player.stop();
        }

        @Override
        public void release() {
            if (player != null) {
                player.removeListener(this);
                player.release();
                player = null;
            }
            listeners.clear();
            state = STATE_IDLE;
        }

        // ExoPlayer 2's events

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING: setState(STATE_BUFFERING); break;
                case Player.STATE_READY: setState(STATE_READY); break;
                case Player.STATE_ENDED: setState(STATE_ENDED); break;
                default: setState(STATE_IDLE); break;
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            this.playWhenReady = playWhenReady;
            notifyState();
            for (Listener l : listeners) l.onPlayWhenReadyCommitted();
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            ExoPlaybackException e = new ExoPlaybackException(error);
            for (Listener l : listeners) l.onPlayerError(e);
        }

        private void setState(int newState) {
            state = newState;
            notifyState();
        }

        private void notifyState() {
            for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        }

        /** ExoPlayer 1 took no Context; ExoPlayer 2 needs the application's. */
        private static Context applicationContext() {
            // Unlike ExoPlayer 1, prepare here throws IllegalStateException if the application
            // object cannot be reached by reflection.
            try {
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
    }
}
