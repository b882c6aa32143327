/*
 * One track entry of a playlist, read from JSON, with nested release, price, artist and download
 * data. A Stream is kept in a private field that is reached only through getStream and setStream.
 */
package com.raltalin.lamusica.model.playlist;

import com.raltalin.lamusica.model.stream.Stream;

import java.util.Date;

public class Playlist {

    public String id;
    public String playlistId;
    public int number;
    public Release release;
    public String isrc;
    public PlaylistPrice price;
    public int discNumber;
    public String musicbrainzID;
    public Date previewDate;
    public String duration;
    public Date streamingReleaseDate;
    public String title;
    public Artist artist;
    public String version;
    public int trackNumber;
    public boolean explicitContent;
    public String url;
    public Download download;
    public String type;
    /**
     * Holds whatever setStream last stored; getStream returns it unchanged.
     */
    private Stream mStream;

    public Stream getStream() {
        return mStream;
    }

    public void setStream(Stream stream) {
        mStream = stream;
    }
}
