/*
 * Plain holder for the artist fields of a track details response.
 */
package com.raltalin.lamusica.model.player;

public class TrackDetailArtist {
    public String name;
    public String id;
    public String appearsAs;
    public String url;
}
