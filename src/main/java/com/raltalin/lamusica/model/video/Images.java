/*
 * Groups a video's three image addresses, as Gson reads them from thumbnail, firstFrame and
 * featured, and parcels them as three strings. Any of them stays null when its key is missing.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video's images.
 */
public class Images implements Parcelable {

    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("firstFrame")
    public String firstFrame;
    /**
     * Maps the JSON key featured, separate from the thumbnail and first-frame images.
     */
    @SerializedName("featured")
    public String featured;

    public Images() {
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFirstFrame() {
        return firstFrame;
    }

    public String getFeatured() {
        return featured;
    }

    /**
     * Order must match writeToParcel: thumbnail, then firstFrame, then featured.
     */
    protected Images(Parcel in) {
        this.thumbnail = in.readString();
        this.firstFrame = in.readString();
        this.featured = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this.firstFrame);
        dest.writeString(this.featured);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Images> CREATOR = new Parcelable.Creator<Images>() {
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        public Images[] newArray(int size) {
            return new Images[size];
        }
    };
}
