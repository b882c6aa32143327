/*
 * Artist is a Gson-mapped artist entry from the video feed, carrying ids from several catalogues,
 * a name, a rank and an image. Through getTitle and getImage it can sit in a video's related
 * playlist next to genres. toArtistData copies part of it into an ArtistData. The Parcel
 * constructor and writeToParcel move all eight fields, and both must use the same order.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.model.senzari.ArtistData;

public class Artist implements Parcelable, VideoRelatedPlaylist {

    @Expose
    @SerializedName("7digital")
    public String braraTra;

    @Expose
    @SerializedName("MusicBrainz")
    public String musicBrainz;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("rank")
    public double rank;

    @Expose
    @SerializedName("Echonest")
    public String echonest;

    @Expose
    @SerializedName("Senzari")
    public String senzari;

    @Expose
    @SerializedName("image")
    public String image;

    @Expose
    @SerializedName("id")
    public String id;

    /**
     * Builds an ArtistData by mapping fields. ArtistData.id takes the Senzari value, not this
     * object's own id field, and that id is not copied. echonest and rank are dropped.
     */
    public ArtistData toArtistData() {
        ArtistData art = new ArtistData();
        art.id = senzari;
        art.musicbrainz_id = musicBrainz;
        art.img = image;
        art.name = name;
        try {
            // A null or non-numeric 7digital id leaves braraTraId at its default, so
            // conversion never fails on that field.
            art.braraTraId = Integer.parseInt(braraTra);
        } catch (NumberFormatException | NullPointerException exception) {
        }
        return art;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and the rank double are written in a fixed order that the Parcel constructor must
     * mirror one for one. Inserting a field on one side only would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.braraTra);
        dest.writeString(this.musicBrainz);
        dest.writeString(this.name);
        dest.writeDouble(this.rank);
        dest.writeString(this.echonest);
        dest.writeString(this.senzari);
        dest.writeString(this.image);
        dest.writeString(this.id);
    }

    public Artist() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. rank is the one
     * non-string value, so it is read with readDouble at the fourth position.
     */
    protected Artist(Parcel in) {
        this.braraTra = in.readString();
        this.musicBrainz = in.readString();
        this.name = in.readString();
        this.rank = in.readDouble();
        this.echonest = in.readString();
        this.senzari = in.readString();
        this.image = in.readString();
        this.id = in.readString();
    }

    /**
     * Together with getImage, this satisfies VideoRelatedPlaylist, so the artist's name becomes
     * its playlist title.
     */
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getImage() {
        return image;
    }

    /**
     * Android uses CREATOR to rebuild Artist objects. VideoData reads its artists list through it.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel source) {
            return new Artist(source);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
