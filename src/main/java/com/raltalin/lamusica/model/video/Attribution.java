/*
 * Holds a video's credit as Gson fills it from the JSON fields title, twitter and instagram. It
 * travels between components as a Parcelable. The parcel constructor reads the three strings in
 * the same order that writeToParcel writes them.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Whom a video is credited to, with their social accounts.
 */
public class Attribution implements Parcelable {

    @SerializedName("title")
    public String title;
    @SerializedName("twitter")
    public String twitter;
    @SerializedName("instagram")
    public String instagram;

    /**
     * Fields stay null until Gson fills them, and any key missing from the JSON leaves its field
     * null.
     */
    public Attribution() {
    }

    public String getTitle() {
        return title;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    /**
     * Reads must follow the write order below: title, then twitter, then instagram. A new field
     * has to be added at the same position in both.
     */
    protected Attribution(Parcel in) {
        this.title = in.readString();
        this.twitter = in.readString();
        this.instagram = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.twitter);
        dest.writeString(this.instagram);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Attribution> CREATOR = new Parcelable.Creator<Attribution>() {
        public Attribution createFromParcel(Parcel in) {
            return new Attribution(in);
        }

        public Attribution[] newArray(int size) {
            return new Attribution[size];
        }
    };
}
