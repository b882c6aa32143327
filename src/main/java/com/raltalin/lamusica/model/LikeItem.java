/*
 * Contract for likeable items that carry a MusicBrainz id and can report whether they have an
 * artist and a track.
 */
package com.raltalin.lamusica.model;

public interface LikeItem {

    void setMusicBrainzId(String id);

    String getMusicBrainzId();

    String genNewMusicBrainzId();

    boolean hasArtist();

    boolean hasTrack();
}
