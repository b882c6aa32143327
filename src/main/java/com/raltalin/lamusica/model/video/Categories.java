/*
 * Wraps a video's primary category id, read by Gson from the JSON field primary and written to a
 * Parcel as one string.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The ids of a video's categories: its primary one first.
 */
public class Categories implements Parcelable {

    /**
     * Only primary is mapped. Gson drops any other keys found under this object.
     */
    @SerializedName("primary")
    public String primary;

    public Categories() {
    }

    /**
     * Null when the JSON has no primary key.
     */
    public String getPrimary() {
        return primary;
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    protected Categories(Parcel in) {
        this.primary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.primary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Categories> CREATOR = new Parcelable.Creator<Categories>() {
        public Categories createFromParcel(Parcel in) {
            return new Categories(in);
        }

        public Categories[] newArray(int size) {
            return new Categories[size];
        }
    };
}
