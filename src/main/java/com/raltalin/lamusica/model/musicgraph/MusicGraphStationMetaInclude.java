/*
 * Holds one included metadata record of a station as Gson maps it from JSON, with snake_case keys
 * mapped onto camel-case fields by @SerializedName. It can also be passed between Android
 * components as a Parcelable. The Parcel constructor reads the six strings in exactly the order
 * writeToParcel writes them, so a new field must be added at the same position in both.
 */
package com.raltalin.lamusica.model.musicgraph;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MusicGraphStationMetaInclude implements Parcelable {

    public String name;
    @SerializedName("entity_type")
    public String entityType;
    @SerializedName("artist_ref_id")
    public String artistRefId;
    public String gender;
    @SerializedName("main_genre")
    public String mainGenre;
    public String decade;

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of null slots.
     */
    public static final Creator<MusicGraphStationMetaInclude> CREATOR = new Creator<MusicGraphStationMetaInclude>() {
        @Override
        public MusicGraphStationMetaInclude createFromParcel(Parcel in) {
            return new MusicGraphStationMetaInclude(in);
        }

        @Override
        public MusicGraphStationMetaInclude[] newArray(int size) {
            return new MusicGraphStationMetaInclude[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(entityType);
        dest.writeString(artistRefId);
        dest.writeString(gender);
        dest.writeString(mainGenre);
        dest.writeString(decade);
    }

    /**
     * No-argument constructor leaves every field null until Gson or a caller fills the public
     * fields.
     */
    public MusicGraphStationMetaInclude() {}

    protected MusicGraphStationMetaInclude(Parcel in) {
        name = in.readString();
        entityType = in.readString();
        artistRefId = in.readString();
        gender = in.readString();
        mainGenre = in.readString();
        decade = in.readString();
    }
}
