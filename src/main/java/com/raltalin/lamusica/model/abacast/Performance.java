/*
 * Describes one played track with its album, artist, purchase links, images and ratings, and
 * serves it as a LikeItem.
 */
package com.raltalin.lamusica.model.abacast;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.model.LikeItem;

public class Performance implements LikeItem {
    public String album;
    public String artist;
    public String amazonpurchaseurl;
    public String isrc;
    public String itunespurchaseurl;
    public String purchaseurl;
    public String smallimage;
    public String mediumimage;
    public String largeimage;
    @SerializedName("label")
    public String label;
    public int id;
    public String title;
    public String time;
    public double averagerating;
    public int numberofratings;

    /**
     * The MusicBrainz id is stored in, and read from, the label field.
     */
    @Override public void setMusicBrainzId(String musicBrainzId) {
        this.label = musicBrainzId;
    }

    @Override public String getMusicBrainzId() {
        return label;
    }

    /**
     * Builds an id from artist and title when both are non-null, so artist A and title B give
     * {A}-{B}. Empty strings still pass here, unlike in hasArtist and hasTrack.
     */
    @Override public String genNewMusicBrainzId() {
        return artist != null && title != null ? new StringBuilder().append("{").append(artist).append("}-{").append(title).append("}").toString() : null;
    }

    @Override public boolean hasArtist() {
        return !TextUtils.isEmpty(artist);
    }

    @Override public boolean hasTrack() {
        return !TextUtils.isEmpty(title);
    }
}
