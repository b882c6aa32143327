// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): a source of bytes, read by the player
// through ExoPlayer 2 (ExtractorSampleSource hands it on).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
    /** Returns the number of bytes that can be read, or C.LENGTH_UNBOUNDED. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
