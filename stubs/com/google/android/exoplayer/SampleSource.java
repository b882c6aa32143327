// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): where a renderer reads its samples.
package com.google.android.exoplayer;

public interface SampleSource {
}
