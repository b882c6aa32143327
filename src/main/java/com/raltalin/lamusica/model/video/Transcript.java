/*
 * Gson fills the two texts from the JSON keys en and es. As a Parcelable, writeToParcel writes en
 * and then es, and CREATOR rebuilds the object through the Parcel constructor, which reads them
 * back in that order.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video's transcript in English and Spanish.
 */
public class Transcript implements Parcelable {

    @SerializedName("en")
    public String en;
    @SerializedName("es")
    public String es;

    public Transcript() {
    }

    protected Transcript(Parcel in) {
        // Strings come back in the order they were written, so swapping these two reads would
        // exchange the languages; a null that was written comes back null.
        this.en = in.readString();
        this.es = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.es);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Transcript> CREATOR = new Parcelable.Creator<Transcript>() {
        public Transcript createFromParcel(Parcel in) {
            return new Transcript(in);
        }

        public Transcript[] newArray(int size) {
            return new Transcript[size];
        }
    };
}
