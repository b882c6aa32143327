// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): the part of a resource a DataSource opens.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long absoluteStreamPosition;
    /** C.LENGTH_UNBOUNDED when open-ended. */
    public final long length;

    public DataSpec(Uri uri, long absoluteStreamPosition, long length) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.length = length;
    }
}
