/*
 * Artist embedded in a track result, filled by Gson and parcelable on its own so that TrackData
 * can write it as a nested Parcelable. It has no base class, so writeToParcel and the Parcel
 * constructor handle only these ten string fields, in the same order.
 */
package com.raltalin.lamusica.model.senzari;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Artist nested inside a track result. Unlike ArtistData, its ids here are all strings, including
 * braraTraId.
 */
public class TrackDataArtist implements Parcelable {
    public String id;
    public String main_genre;
    /**
     * The JSON key begins with a digit, so the annotation maps it onto this string field.
     */
    @SerializedName("7digital_id")
    public String braraTraId;
    public String country_of_origin;
    public String entity_type;
    public String artist_ref_id;
    public String musicbrainz_id;
    public String name;
    public String gender;
    public String sort_name;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a string and never reads flags; the Parcel constructor must read the
     * fields back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.main_genre);
        dest.writeString(this.braraTraId);
        dest.writeString(this.country_of_origin);
        dest.writeString(this.entity_type);
        dest.writeString(this.artist_ref_id);
        dest.writeString(this.musicbrainz_id);
        dest.writeString(this.name);
        dest.writeString(this.gender);
        dest.writeString(this.sort_name);
    }

    public TrackDataArtist() {
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them; any mismatch shifts every
     * later value.
     */
    protected TrackDataArtist(Parcel in) {
        this.id = in.readString();
        this.main_genre = in.readString();
        this.braraTraId = in.readString();
        this.country_of_origin = in.readString();
        this.entity_type = in.readString();
        this.artist_ref_id = in.readString();
        this.musicbrainz_id = in.readString();
        this.name = in.readString();
        this.gender = in.readString();
        this.sort_name = in.readString();
    }

    /**
     * TrackData's readParcelable finds this CREATOR through the class loader it passes in.
     */
    public static final Parcelable.Creator<TrackDataArtist> CREATOR = new Parcelable.Creator<TrackDataArtist>() {
        @Override
        public TrackDataArtist createFromParcel(Parcel source) {
            return new TrackDataArtist(source);
        }

        @Override
        public TrackDataArtist[] newArray(int size) {
            return new TrackDataArtist[size];
        }
    };
}
