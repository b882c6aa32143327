/*
 * Holds URLs for one image at five screen densities, from mdpi up to xxxhdpi. Values are set one
 * density at a time through setters. The object travels inside other parcels, and FollowedPlaylist
 * uses it for its imagery.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowBaseImage implements Parcelable {

    private String mdpiImageURL;
    private String hdpiImageURL;
    private String xhdpiImageURL;
    private String xxhdpiImageURL;
    private String xxxhdpiImageURL;

    public void setMdpiImageURL(String mdpiImageURL) {
        this.mdpiImageURL = mdpiImageURL;
    }

    public void setHdpiImageURL(String hdpiImageURL) {
        this.hdpiImageURL = hdpiImageURL;
    }

    public void setXhdpiImageURL(String xhdpiImageURL) {
        this.xhdpiImageURL = xhdpiImageURL;
    }

    public void setXxhdpiImageURL(String xxhdpiImageURL) {
        this.xxhdpiImageURL = xxhdpiImageURL;
    }

    public void setXxxhdpiImageURL(String xxxhdpiImageURL) {
        this.xxxhdpiImageURL = xxxhdpiImageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five URLs from lowest to highest density. FollowBaseImage(Parcel) reads them in
     * this same order, so adding a density means changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mdpiImageURL);
        dest.writeString(this.hdpiImageURL);
        dest.writeString(this.xhdpiImageURL);
        dest.writeString(this.xxhdpiImageURL);
        dest.writeString(this.xxxhdpiImageURL);
    }

    public FollowBaseImage() {
    }

    protected FollowBaseImage(Parcel in) {
        this.mdpiImageURL = in.readString();
        this.hdpiImageURL = in.readString();
        this.xhdpiImageURL = in.readString();
        this.xxhdpiImageURL = in.readString();
        this.xxxhdpiImageURL = in.readString();
    }

    /**
     * Parcel.readParcelable finds this creator when FollowedPlaylist restores its imagery.
     */
    public static final Parcelable.Creator<FollowBaseImage> CREATOR = new Parcelable.Creator<FollowBaseImage>() {
        @Override
        public FollowBaseImage createFromParcel(Parcel source) {
            return new FollowBaseImage(source);
        }

        @Override
        public FollowBaseImage[] newArray(int size) {
            return new FollowBaseImage[size];
        }
    };
}
