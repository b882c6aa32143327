/*
 * Models a followed station, matched by name or id, that travels between Android components as a
 * Parcelable. The name constructor stamps updatedAt in the pattern UserData parses when ordering
 * stations. The parcel constructor reads fields in the order writeToParcel writes them, after the
 * BaseItem part.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FollowedStation extends BaseItem {
    public String stationName;

    public FollowedStation() {
    }

    @Override
    public boolean equals(Object o) {
        // Matches when the other's name is non-null and equal to this name, or when its id is
        // non-null and equal to this id; other types use BaseItem's equality.
        if (o instanceof FollowedStation) {
            FollowedStation st = (FollowedStation) o;

            return (st.stationName != null && st.stationName.equals(stationName))
                    || (st.getId() != null && st.getId().equals(getId()));
        }
        return super.equals(o);
    }

    public FollowedStation(String name) {
        stationName = name;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        updatedAt = sdf.format(new Date());
    }

    public static final Parcelable.Creator<FollowedStation> CREATOR = new Parcelable.Creator<FollowedStation>() {
        @Override
        public FollowedStation createFromParcel(Parcel source) {
            return new FollowedStation(source);
        }

        @Override
        public FollowedStation[] newArray(int size) {
            return new FollowedStation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.stationName);
    }

    protected FollowedStation(Parcel in) {
        super(in);
        this.stationName = in.readString();
    }
}
