/*
 * Models one track record as Gson reads it from JSON, mostly through snake_case keys, and converts
 * it into the player's Track. toTrack copies only five string fields plus the id; tempo, years,
 * popularity, label and the other fields stay on this object. Instances can also be passed as
 * Parcelables, where the constructor and writeToParcel must handle all twenty-two fields in one
 * identical order, reading floats and ints with their matching typed calls.
 */
package com.raltalin.lamusica.model.musicgraph;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.model.player.Track;

public class MusicGraphTrack implements Parcelable {
    @SerializedName("track_artist_id") public String trackArtistId;
    @SerializedName("primary_tempo") public float primaryTempo;
    @SerializedName("label_name") public String labelName;
    @SerializedName("track_index") public String trackIndex;
    public int duration;
    @SerializedName("main_genre") public String mainGenre;
    public String title;
    @SerializedName("track_ref_id") public String trackRefId;
    public String id;
    @SerializedName("original_release_year") public int originalReleaseYear;
    @SerializedName("entity_type") public String entityType;
    @SerializedName("performer_name") public String performerName;
    @SerializedName("artist_name") public String artistName;
    public String isrc;
    @SerializedName("track_artist_ref_id") public String trackArtistRefId;
    @SerializedName("release_year") public int releaseYear;
    /**
     * Unlike the keys around it, this one is matched in camelCase, so the JSON must use
     * trackAlbumId literally.
     */
    @SerializedName("trackAlbumId") public String trackAlbumId;
    public float popularity;
    @SerializedName("track_album_ref_id") public String trackAlbumRefId;
    @SerializedName("album_title") public String albumTitle;
    /**
     * This value becomes the Track id in toTrack, and that id is what a later cover lookup sends
     * to getTrackDetails.
     */
    @SerializedName("track_7digital_id") public String trackBraraTraId;
    @SerializedName("track_musicbrainz_id") public String trackMusicbrainzId;

    /**
     * Passes a null cover URL, so Track.hasCoverUrl is false and a later cover fetch is attempted.
     * The MusicGraph id is set separately because the Track constructor has no parameter for it.
     */
    public Track toTrack() {
        Track track = new Track(trackBraraTraId, artistName, albumTitle, title, trackMusicbrainzId, null);
        track.musicGraphTrackId = id;
        return track;
    }

    public static final Creator<MusicGraphTrack> CREATOR = new Creator<MusicGraphTrack>() {
        @Override public MusicGraphTrack createFromParcel(Parcel in) { return new MusicGraphTrack(in); }
        @Override public MusicGraphTrack[] newArray(int size) { return new MusicGraphTrack[size]; }
    };

    /**
     * Reads fields in writeToParcel's order. Swapping two reads of the same type would silently
     * put values in the wrong fields, and a type mismatch would shift every later read.
     */
    protected MusicGraphTrack(Parcel in) {
        trackArtistId = in.readString();
        primaryTempo = in.readFloat();
        labelName = in.readString();
        trackIndex = in.readString();
        duration = in.readInt();
        mainGenre = in.readString();
        title = in.readString();
        trackRefId = in.readString();
        id = in.readString();
        originalReleaseYear = in.readInt();
        entityType = in.readString();
        performerName = in.readString();
        artistName = in.readString();
        isrc = in.readString();
        trackArtistRefId = in.readString();
        releaseYear = in.readInt();
        trackAlbumId = in.readString();
        popularity = in.readFloat();
        trackAlbumRefId = in.readString();
        albumTitle = in.readString();
        trackBraraTraId = in.readString();
        trackMusicbrainzId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format the Parcel constructor above reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackArtistId);
        dest.writeFloat(primaryTempo);
        dest.writeString(labelName);
        dest.writeString(trackIndex);
        dest.writeInt(duration);
        dest.writeString(mainGenre);
        dest.writeString(title);
        dest.writeString(trackRefId);
        dest.writeString(id);
        dest.writeInt(originalReleaseYear);
        dest.writeString(entityType);
        dest.writeString(performerName);
        dest.writeString(artistName);
        dest.writeString(isrc);
        dest.writeString(trackArtistRefId);
        dest.writeInt(releaseYear);
        dest.writeString(trackAlbumId);
        dest.writeFloat(popularity);
        dest.writeString(trackAlbumRefId);
        dest.writeString(albumTitle);
        dest.writeString(trackBraraTraId);
        dest.writeString(trackMusicbrainzId);
    }
}
