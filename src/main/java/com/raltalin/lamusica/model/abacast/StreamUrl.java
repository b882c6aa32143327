/*
 * Holds an MP3 and an AAC stream URL and passes them through a Parcel.
 */
package com.raltalin.lamusica.model.abacast;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamUrl implements Parcelable {
    public String mp3;
    public String aac;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes mp3 then aac; the private Parcel constructor reads them in that same order, so both
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mp3);
        dest.writeString(this.aac);
    }

    public StreamUrl() {
    }

    private StreamUrl(Parcel in) {
        this.mp3 = in.readString();
        this.aac = in.readString();
    }

    /**
     * Recreates instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<StreamUrl> CREATOR = new Parcelable.Creator<StreamUrl>() {
        public StreamUrl createFromParcel(Parcel source) {
            return new StreamUrl(source);
        }

        public StreamUrl[] newArray(int size) {
            return new StreamUrl[size];
        }
    };
}
