// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): ExoPlayer 2 picks the decoder itself.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {};
}
