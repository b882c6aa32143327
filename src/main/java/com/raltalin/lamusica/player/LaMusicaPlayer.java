/*
 * Plays a streamed audio URI through a single ExoPlayer audio renderer and relays its events to a
 * LaMusicaPlayerListener. setTrack must run before playback, since it builds the renderer and a
 * fresh player each time, and it is the only way back after release. Player states become the
 * listener's state codes and drive the analytics library's active and inactive calls. Renderer
 * errors collapse into onError, and stream titles are forwarded with the buffered lead. A
 * pause-for-ad flag lets ad handling resume only playback it paused itself.
 */
package com.raltalin.lamusica.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.comscore.analytics.comScore;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.raltalin.lamusica.model.Metadata;

public class LaMusicaPlayer implements
		ExoPlayer.Listener,
		LaMusicaPlayerInterface,
		MediaCodecAudioTrackRenderer.EventListener {

	/**
	 * 64 KiB per allocation segment; with 256 segments setTrack asks for 256 × 65536 = 16,777,216
	 * bytes (16 MiB) of buffer.
	 */
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
	private static final int BUFFER_SEGMENT_COUNT = 256;

	/**
	 * Milliseconds of media held before starting and before resuming after a stall; only the
	 * player built in setTrack uses them.
	 */
	public static final int DEFAULT_MIN_BUFFER_MS = 500;
	public static final int DEFAULT_MIN_REBUFFER_MS = 100;

	private final int RENDERERS = 1;

	private Context mContext;
	private ExoPlayer mPlayer;
	/**
	 * Bound to the looper of the constructing thread, which must have one; renderer events arrive
	 * there.
	 */
	private final Handler mMainHandler;
	private LaMusicaPlayerListener mListener;
	private MediaCodecAudioTrackRenderer mAudioRenderer;

	private boolean mPausedForAd = false;

	public LaMusicaPlayer(Context context) {
		this.mContext = context;
		mPlayer = ExoPlayer.Factory.newInstance(RENDERERS);
		mPlayer.addListener(this);
		mMainHandler = new Handler();
	}

	public LaMusicaPlayer(Context context, LaMusicaPlayerListener listener) {
		this(context);
		this.mListener = listener;
	}

	public int getCurrentPosition() {
		// Narrowing to int covers about 24.8 days of milliseconds before wrapping.
		return (int) mPlayer.getCurrentPosition();
	}

	// Volume control
	public void setVolume(float volume) {
		// With no renderer, before setTrack or after release, the volume is dropped.
		if (mAudioRenderer != null) {
			try {
				 mAudioRenderer.handleMessage(MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
			} catch (ExoPlaybackException e) {
				e.printStackTrace();
			}
		}
	}

	// Playback control

	@Override
	public void play() {
		// Every explicit transport call clears the flag, so a later playForAd never overrides the
		// user's choice.
		mPausedForAd = false;
		mPlayer.setPlayWhenReady(true);
	}

	@Override
	public void pause() {
		mPausedForAd = false;
		mPlayer.setPlayWhenReady(false);
	}

	@Override
	public void stop() {
		mPausedForAd = false;
		mPlayer.stop();
	}

	@Override
	public void release() {
		mPausedForAd = false;
		mPlayer.release();
		mAudioRenderer = null;
		// After release, calls other than isPlaying hit a null player until setTrack builds a new
		// one.
		mPlayer = null;
	}

	// ++++++++++++++++++++++++++++++
	// Setter
	// ++++++++++++++++++++++++++++++

	@Override
	public void setTrack(Uri uri) {
		Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
		DataSource dataSource = new IcyDataSource("Radio Player User Agent", null, this);
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
		mAudioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, mMainHandler, this);

		// The old player is stopped and released before its replacement is built.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}

		mPlayer = ExoPlayer.Factory.newInstance(RENDERERS, DEFAULT_MIN_BUFFER_MS, DEFAULT_MIN_REBUFFER_MS);
		mPlayer.addListener(this);
		mPlayer.prepare(mAudioRenderer);
	}

	// ++++++++++++++++++++++++++++++
	// Getter
	// ++++++++++++++++++++++++++++++

	@Override
	public boolean isPlaying() {
		// Reports requested play state, so it is true while buffering, and false once released.
		return mPlayer != null ? mPlayer.getPlayWhenReady() : false;
	}

	@Override
	public void playerMetadata(String type, String metadata) {
		// buffer duration in millis, ahead of the current playback position
		long bufferDuration = 0;
		// Buffered to 12,000 ms at position 9,000 gives a 3,000 ms lead.
		long bufferPosition = mPlayer.getBufferedPosition();
		// the buffered position may be unknown
		if (bufferPosition != ExoPlayer.UNKNOWN_TIME)
			bufferDuration = bufferPosition - this.getCurrentPosition();
		// Only a non-empty StreamTitle becomes a Metadata object; anything else is reported as
		// null, and a listener must be set.
		if (type != null && type.equals("StreamTitle") && metadata != null && ! metadata.isEmpty())
			mListener.onMetadata(new Metadata(metadata), bufferDuration);
		else
			mListener.onMetadata(null, bufferDuration);
	}

	@Override
	public long getTrackCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public long getTrackDuration() {
		return mPlayer.getDuration();
	}

	// ++++++++++++++++++++++++++++++
	// Ads Controls
	// ++++++++++++++++++++++++++++++

	// Remember whether playback was paused for an ad, so it can resume
	// once the ad is over.

	@Override
	public void playForAd() {
		if (mPausedForAd) {
			play();
		}
	}

	@Override
	public void pauseForAd() {
		if (isPlaying()) {
			pause();
			// Set after pause, because pause clears it.
			mPausedForAd = true;
		}
	}

	// ++++++++++++++++++++++++++++++
	// ExoPlayerListener
	// ++++++++++++++++++++++++++++++

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state) {
		// Without a listener, state changes are ignored, analytics calls included.
		if (mListener != null) {
			switch (state) {
			case ExoPlayer.STATE_IDLE:
				mListener.onStateChange(LaMusicaPlayerListener.IDLE);
				break;
			case ExoPlayer.STATE_PREPARING:
				mListener.onStateChange(LaMusicaPlayerListener.PREPARING);
				break;
			case ExoPlayer.STATE_BUFFERING:
				mListener.onStateChange(LaMusicaPlayerListener.BUFFERING);
				break;
			case ExoPlayer.STATE_READY:
				if (playWhenReady) {
					mListener.onStateChange(LaMusicaPlayerListener.PLAY);
					comScore.onUxActive ();
				}
				else {
					mListener.onStateChange(LaMusicaPlayerListener.PAUSE);
					comScore.onUxInactive ();
				}
				break;
			case ExoPlayer.STATE_ENDED:
				mListener.onStateChange(LaMusicaPlayerListener.STOP);
				comScore.onUxInactive();
				break;
			}
		}
	}

	@Override
	public void onPlayWhenReadyCommitted() {
		// not implemented
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		if (mListener != null) {
			mListener.onError();
		}
	}

	// ++++++++++++++++++++++++++++++
	// MediaCodecAudioTrackRenderer EventListener
	// ++++++++++++++++++++++++++++++

	@Override
	public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
		// Renderer failures reach the listener as onError through onPlayerError with null.
		this.onPlayerError(null);
	}

	@Override
	public void onAudioTrackWriteError(AudioTrack.WriteException e) {
		this.onPlayerError(null);
	}

	@Override
	public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
		// not implemented
	}

	@Override
	public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
		this.onPlayerError(null);
	}

	@Override
	public void onCryptoError(MediaCodec.CryptoException e) {
		this.onPlayerError(null);
	}

	@Override
	public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
		// not implemented
	}

}
