/*
 * Describes one station seed, either an artist or a track, whose fields Gson fills from snake_case
 * JSON keys through SerializedName, and which can be written to and read from an Android Parcel.
 * writeToParcel writes fifteen strings, and the Parcel constructor reads them back in the same
 * order. CREATOR builds instances through that constructor. MusicGraphStation treats a seed with a
 * non-null artistRefId as an artist seed and any other seed as a track seed, so which ids are set
 * decides the station type.
 */
package com.raltalin.lamusica.model.musicgraph;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MusicGraphSeed implements Parcelable {
    public String id;
    public String name;
    public String gender;
    public String decade;
    /**
     * braraTraId and trackBraraTraId come from separate keys; MusicGraphStation reads the first
     * for artist ids and the second for track ids.
     */
    @SerializedName("7digital_id")
    public String braraTraId;
    @SerializedName("country_of_origin")
    public String countryOfOrigin;
    @SerializedName("spotify_id")
    public String spotifyId;
    @SerializedName("entity_type")
    public String entityType;
    @SerializedName("artist_ref_id")
    public String artistRefId;
    @SerializedName("track_musicbrainz_id")
    public String trackMusicBrainzId;
    @SerializedName("sort_name")
    public String sortName;
    @SerializedName("musicbrainz_image_url")
    public String musicbrainzImageUrl;
    @SerializedName("musicbrainz_id")
    public String musicbrainzId;
    @SerializedName("main_genre")
    public String mainGenre;
    @SerializedName("track_7digital_id")
    public String trackBraraTraId;

    /**
     * Gson and the MusicGraphStation constructors call this no-argument constructor and then fill
     * the public fields directly.
     */
    public MusicGraphSeed() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.gender);
        dest.writeString(this.decade);
        dest.writeString(this.braraTraId);
        dest.writeString(this.countryOfOrigin);
        dest.writeString(this.spotifyId);
        dest.writeString(this.entityType);
        dest.writeString(this.artistRefId);
        dest.writeString(this.trackMusicBrainzId);
        dest.writeString(this.sortName);
        dest.writeString(this.musicbrainzImageUrl);
        dest.writeString(this.musicbrainzId);
        dest.writeString(this.mainGenre);
        dest.writeString(this.trackBraraTraId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a null string comes back as
     * null.
     */
    protected MusicGraphSeed(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.gender = in.readString();
        this.decade = in.readString();
        this.braraTraId = in.readString();
        this.countryOfOrigin = in.readString();
        this.spotifyId = in.readString();
        this.entityType = in.readString();
        this.artistRefId = in.readString();
        this.trackMusicBrainzId = in.readString();
        this.sortName = in.readString();
        this.musicbrainzImageUrl = in.readString();
        this.musicbrainzId = in.readString();
        this.mainGenre = in.readString();
        this.trackBraraTraId = in.readString();

    }

    /**
     * Required by the Parcelable contract; MusicGraphStation passes it to createTypedArrayList to
     * rebuild its seed list.
     */
    public static final Parcelable.Creator<MusicGraphSeed> CREATOR = new Parcelable.Creator<MusicGraphSeed>() {
        @Override
        public MusicGraphSeed createFromParcel(Parcel source) {
            return new MusicGraphSeed(source);
        }

        @Override
        public MusicGraphSeed[] newArray(int size) {
            return new MusicGraphSeed[size];
        }
    };
}
