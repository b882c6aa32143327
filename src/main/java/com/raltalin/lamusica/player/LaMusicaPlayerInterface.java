/*
 * Playback operations a player offers: loading a track, transport control, ad-driven pause and
 * resume, and stream metadata intake.
 */
package com.raltalin.lamusica.player;

import android.net.Uri;

public interface LaMusicaPlayerInterface {

	void setVolume(float volume);

	void setTrack(Uri uri);

	long getTrackCurrentPosition();
	long getTrackDuration();

	void play();
	void pause();
	void stop();
	void release();

	void playForAd();
	void pauseForAd();

	boolean isPlaying();

	void playerMetadata(String type, String metadata);

}
