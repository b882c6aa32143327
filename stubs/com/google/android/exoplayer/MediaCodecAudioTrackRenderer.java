// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): the audio renderer of a sample source.
// ExoPlayer 2 decodes and plays; this keeps the source, hands volume changes on to the player it is
// prepared in; ExoPlayer 2's errors reach the player's listeners.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);
        void onAudioTrackWriteError(AudioTrack.WriteException e);
        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    final ExtractorSampleSource source;
    private com.google.android.exoplayer2.ExoPlayer output;
    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Handler eventHandler, EventListener eventListener) {
        // Takes only an ExtractorSampleSource, unlike ExoPlayer 1; the selector, handler and
        // listener are dropped.
        this.source = (ExtractorSampleSource) source;
    }

    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
            if (output != null) output.setVolume(volume);
        }
    }

    void attach(com.google.android.exoplayer2.ExoPlayer player) {
        output = player;
        player.setVolume(volume);
    }
}
