/*
 * Plain public-field record for one track of a created playlist. It holds the same fields as
 * CreatedPlaylistArtist plus primary_tempo and track_spotify_id. It has no behaviour, and fields
 * are read and written directly.
 */
package com.raltalin.lamusica.model.createplaylist;

public class CreatedPlaylistTrack {
  public String album_title;
  public String artist_name;
  public int duration;
  public String entity_type;
  public String id;
  public String isrc;
  public String label_name;
  public String main_genre;
  public int original_release_year;
  public String performer_name;
  public double popularity;
  public double primary_tempo;
  public int release_year;
  public String title;
  public String track_7digital_id;
  public String track_album_id;
  public String track_album_ref_id;
  public String track_artist_id;
  public String track_artist_ref_id;
  public String track_index;
  public String track_musicbrainz_id;
  public String track_ref_id;
  public String track_spotify_id;
}
