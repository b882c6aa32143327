// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): a progressive stream at a URI, read
// through an ExoPlayer 1 DataSource. It becomes ExoPlayer 2's ProgressiveMediaSource (with its
// default extractors) reading through that DataSource.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Unlike ExoPlayer 1's class, it takes no extractors and reads nothing itself: the allocator and
 * buffer size are only kept for ExoPlayer.prepare to read, and Upstream translates the data
 * source's end and length markers.
 */
public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
    }

    public Allocator getAllocator() {
        return allocator;
    }

    public int getRequestedBufferSize() {
        return requestedBufferSize;
    }

    public MediaSource toMediaSource() {
        return new ProgressiveMediaSource.Factory(() -> new Upstream(dataSource))
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /** The ExoPlayer 1 data source as ExoPlayer 2 reads one. */
    private static final class Upstream extends BaseDataSource {
        private final DataSource source;
        @Nullable private Uri openUri;

        Upstream(DataSource source) {
            super(true);
            this.source = source;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            transferInitializing(dataSpec);
            long length = source.open(new com.google.android.exoplayer.upstream.DataSpec(
                    dataSpec.uri, dataSpec.position, dataSpec.length));
            openUri = dataSpec.uri;
            transferStarted(dataSpec);
            return length == C.LENGTH_UNBOUNDED ? com.google.android.exoplayer2.C.LENGTH_UNSET : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) return 0;
            int read = source.read(buffer, offset, length);
            if (read == C.RESULT_END_OF_INPUT) return com.google.android.exoplayer2.C.RESULT_END_OF_INPUT;
            bytesTransferred(read);
            return read;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return openUri;
        }

        @Override
        public void close() throws IOException {
            // The wrapped source is closed only after an open that succeeded, since openUri is set
            // only there.
            if (openUri != null) {
                openUri = null;
                source.close();
                transferEnded();
            }
        }
    }
}
