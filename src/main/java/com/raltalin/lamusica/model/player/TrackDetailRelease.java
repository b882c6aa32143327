/*
 * Holds the release part of a track details response; Track copies its image into the cover URL.
 */
package com.raltalin.lamusica.model.player;

public class TrackDetailRelease {
    public String id;
    public String title;
    public String type;
    public String barcode;
    public String version;
    public String realeaseDate;
    public String url;
    public String image;
}
