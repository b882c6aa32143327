// Stands in for ExoPlayer 1 (not served; see ExoPlayer.java): told of a data source's transfers.
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
