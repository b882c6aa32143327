/*
 * Records one disliked track, identified by its track ID. It extends BaseItem, so the track ID is
 * parcelled after the base fields.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

public class DislikedSong extends BaseItem {
    public String trackId;
    public static final Parcelable.Creator<DislikedSong> CREATOR = new Parcelable.Creator<DislikedSong>() {
        @Override
        public DislikedSong createFromParcel(Parcel source) {
            return new DislikedSong(source);
        }

        @Override
        public DislikedSong[] newArray(int size) {
            return new DislikedSong[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.trackId);
    }

    public DislikedSong(String trackId) {
        this.trackId = trackId;
    }

    /**
     * Another DislikedSong matches only when its trackId is non-null and equal to this one. For
     * example, "t1" matches "t1", but an entry with a null trackId never matches, even another
     * null one.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof DislikedSong) {
            DislikedSong otherDislikeSong = (DislikedSong) other;
            return otherDislikeSong.trackId != null && otherDislikeSong.trackId.equals(trackId);
        }

        return super.equals(other);
    }

    /**
     * Reads the trackId after the base fields, the same order writeToParcel uses.
     */
    protected DislikedSong(Parcel in) {
        super(in);
        this.trackId = in.readString();
    }
}
