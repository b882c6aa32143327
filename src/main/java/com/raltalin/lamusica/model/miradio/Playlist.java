/*
 * Holds one playlist entry with the track's title, isrc, duration, popularity and genre, and its
 * album, artist and label names and years. Every field is named in snake_case. The ref ids are
 * ints, and the other ids are strings.
 */
package com.raltalin.lamusica.model.miradio;

public class Playlist {
    public String entity_type;
    public int track_ref_id;
    public String track_7digital_id;
    public int original_release_year;
    public String artist_name;
    public String label_name;
    public String album_title;
    public String main_genre;
    public String track_musicbrainz_id;
    public double popularity;
    public int duration;
    public String album_image;
    public int track_index;
    public String title;
    public String isrc;
    public int release_year;
    public String track_album_id;
    public int track_album_ref_id;
    public int track_artist_ref_id;
    public String track_artist_id;
    public String performer_name;
    public String id;
}
