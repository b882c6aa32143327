/*
 * Holds a track details response from getTrackDetails; Track reads only release, for the cover
 * image, and response, to detect a missing track.
 */
package com.raltalin.lamusica.model.player;

public class TrackDetail {
    public TrackDetailResponse response;
    public String title;
    public String id;
    public String duration;
    public String isrc;
    public String version;
    public String trackNumber;

    public TrackDetailRelease release;
    public TrackDetailArtist artist;
}
