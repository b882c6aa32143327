/*
 * A follow record for a DJ, keyed by the DJ's ID. Creating one with an ID stamps the current time
 * in updatedAt, and equality compares only DJ IDs, so list lookups find a follow by ID.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FollowedDj extends BaseItem {

    private String djId;

    /**
     * Leaves djId null, so equals on this instance compares against null.
     */
    public FollowedDj() {

    }

    public FollowedDj(String djId) {
        this.djId = djId;
        // A fresh SimpleDateFormat is made on each call, so no formatter is shared across threads;
        // 'Z' is a literal suffix here, not a zone pattern.
        this.updatedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
    }

    public String getDjId() {
        return djId;
    }

    /**
     * Compares the other record's DJ ID with this one, ignoring updatedAt and the other base
     * fields.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FollowedDj)
            return ((FollowedDj) other).getDjId().equals(djId);

        return super.equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The DJ ID is written after the base fields; FollowedDj(Parcel) reads it in the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.djId);
    }

    protected FollowedDj(Parcel in) {
        super(in);
        this.djId = in.readString();
    }

    public static final Parcelable.Creator<FollowedDj> CREATOR = new Parcelable.Creator<FollowedDj>() {
        @Override
        public FollowedDj createFromParcel(Parcel source) {
            return new FollowedDj(source);
        }

        @Override
        public FollowedDj[] newArray(int size) {
            return new FollowedDj[size];
        }
    };
}
