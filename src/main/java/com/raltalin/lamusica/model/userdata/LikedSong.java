/*
 * Models a liked song keyed by trackId, parcelled as BaseItem's fields followed by the id.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

public class LikedSong extends BaseItem {
    public String trackId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.trackId);
    }

    /**
     * Sets only trackId; unlike the followed station and video constructors, updatedAt is not set
     * here.
     */
    public LikedSong(String track) {
        trackId = track;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the other's trackId is non-null and matches, so a song whose own trackId
        // is null never matches a LikedSong.
        if (o instanceof LikedSong) {
            return ((LikedSong) o).trackId != null && ((LikedSong) o).trackId.equals(trackId);
        }
        return super.equals(o);
    }

    protected LikedSong(Parcel in) {
        super(in);
        this.trackId = in.readString();
    }

    public static final Parcelable.Creator<LikedSong> CREATOR = new Parcelable.Creator<LikedSong>() {
        @Override
        public LikedSong createFromParcel(Parcel source) {
            return new LikedSong(source);
        }

        @Override
        public LikedSong[] newArray(int size) {
            return new LikedSong[size];
        }
    };
}
