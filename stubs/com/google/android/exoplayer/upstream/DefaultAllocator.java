// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): segments of the given size, which the
// player hands on to ExoPlayer 2's allocator.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
