// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): the constants its data sources use.
package com.google.android.exoplayer;

public final class C {
    public static final long LENGTH_UNBOUNDED = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {}
}
