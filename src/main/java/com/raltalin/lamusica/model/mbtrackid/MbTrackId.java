/*
 * Root of one track record: scalar fields such as title, isrc, duration, popularity and disc and
 * track numbers, plus nested download, release, artist, price and match objects.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class MbTrackId {
    public Download download;
    public String type;
    public long id;
    public String version;
    public String url;
    public String title;
    public String isrc;
    public String explicitContent;
    public String streamingReleaseDate;
    public double popularity;
    public int duration;
    public int number;
    public int discNumber;
    public int trackNumber;
    public Release release;
    public Artist artist;
    public Price price;
    public Match match;
}
