/*
 * Pairs one track with its artist by two kinds of ID and by their display names.
 */
package com.raltalin.lamusica.model.tracktoartist;

public class TrackToArtist {

	public String artist_musicbrainz_id;
	public String track_musicbrainz_id;

	public int track_7digital_id;
	public int artist_7digital_id;

	public String track_name;
	public String artist_name;

}
