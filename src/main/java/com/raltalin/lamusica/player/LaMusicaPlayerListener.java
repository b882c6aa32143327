/*
 * Receives player events: state codes IDLE through STOP, stream metadata with the milliseconds
 * buffered ahead, and a bare error signal.
 */
package com.raltalin.lamusica.player;

import android.support.annotation.IntDef;

import com.raltalin.lamusica.model.Metadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LaMusicaPlayerListener {

	int IDLE = 0;
	int PREPARING = 1;
	int BUFFERING = 2;
	int PLAY = 3;
	int PAUSE = 4;
	int STOP = 5;

	@IntDef({IDLE, PREPARING, BUFFERING, PLAY, PAUSE, STOP})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PlayerState {}

	void onStateChange(@PlayerState int state);
	/**
	 * metadata is null when no stream title came with the update.
	 */
	void onMetadata(Metadata metadata, long bufferDuration);
	void onError();

}
