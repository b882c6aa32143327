/*
 * Maps the video API's id object to one string. The field keeps the legal Java identifier $oid,
 * and Gson matches it through the annotation.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The id of a video or category, as the video API gives it: {"$oid": "..."}.
 */
public class Id implements Parcelable {

    @SerializedName("$oid")
    public String $oid;

    public Id() {
    }

    /**
     * Can return null when the JSON has no $oid. Category.toString turns a missing Id into an
     * empty string, but this getter does no such fallback.
     */
    public String get() {
        return $oid;
    }

    /**
     * Lets code build an Id by hand, since it has no constructor that takes the value.
     */
    public void set$oid(String oid) {
        this.$oid = oid;
    }

    protected Id(Parcel in) {
        this.$oid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.$oid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Id> CREATOR = new Parcelable.Creator<Id>() {
        public Id createFromParcel(Parcel in) {
            return new Id(in);
        }

        public Id[] newArray(int size) {
            return new Id[size];
        }
    };
}
