/*
 * A follow record for a genre, keyed by the genre's ID. The static contains method checks the
 * user's followed genres by building a probe record and relying on equals, which compares only
 * genre IDs. Records are stamped with the creation time and carried through Parcel.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FollowedGenre extends BaseItem {

    private String genreId;

    public FollowedGenre(String genreId) {
        this.genreId = genreId;
        // 'Z' is a literal suffix, not a zone pattern, and a new formatter is made on each call.
        this.updatedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
    }

    public String getGenreId() {
        return genreId;
    }

    /**
     * Returns false when userData, genreId or the followed list is null. Otherwise List.contains
     * calls the probe's equals on each entry, which compares the entry's genre ID with the
     * probe's. For example, "g7" is found when any stored entry has genre ID "g7".
     */
    public static boolean contains(String genreId, UserData userData) {
        boolean contains = false;

        if (userData != null && genreId != null) {
            FollowedGenre followedGenre = new FollowedGenre(genreId);
            List<FollowedGenre> listFollowedGenre = userData.getFollowedGenres();
            if (listFollowedGenre != null) {
                contains = listFollowedGenre.contains(followedGenre);
            }
        }

        return contains;
    }

    /**
     * Only genre IDs decide equality; the timestamp and other base fields are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FollowedGenre)
            return ((FollowedGenre) other).getGenreId().equals(genreId);

        return super.equals(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The genre ID follows the base fields; FollowedGenre(Parcel) reads it in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.genreId);
    }

    protected FollowedGenre(Parcel in) {
        super(in);
        this.genreId = in.readString();
    }

    public static final Parcelable.Creator<FollowedGenre> CREATOR = new Parcelable.Creator<FollowedGenre>() {
        @Override
        public FollowedGenre createFromParcel(Parcel source) {
            return new FollowedGenre(source);
        }

        @Override
        public FollowedGenre[] newArray(int size) {
            return new FollowedGenre[size];
        }
    };
}
