/*
 * Carries one hashtag's text from the JSON field text and parcels it as a single string.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A hashtag of a video.
 */
public class Tag implements Parcelable {

    @SerializedName("text")
    public String text;

    public Tag() {
    }

    public String getText() {
        return text;
    }

    /**
     * Reads the one string that writeToParcel writes, and a null text stays null.
     */
    protected Tag(Parcel in) {
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Tag from a parcel through this field, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
