/*
 * Carries a video author's name from the JSON field name, and passes it through a Parcel as a
 * single string.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The author of a video.
 */
public class Author implements Parcelable {

    @SerializedName("name")
    public String name;

    public Author() {
    }

    public String getName() {
        return name;
    }

    /**
     * A null name survives the round trip, since Parcel strings keep null.
     */
    protected Author(Parcel in) {
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Author from a parcel through this field, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
