// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): the sample buffer's memory.
package com.google.android.exoplayer.upstream;

public interface Allocator {
    int getIndividualAllocationLength();
}
