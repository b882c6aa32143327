// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): what ExoPlayer.prepare takes.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
