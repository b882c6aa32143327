/*
 * Holds a station's list of descriptive includes and can be written to a Parcel as a typed list of
 * MusicGraphStationMetaInclude, then read back through CREATOR.
 */
package com.raltalin.lamusica.model.musicgraph;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MusicGraphStationMeta implements Parcelable {
    public List<MusicGraphStationMetaInclude> includes;

    public MusicGraphStationMeta() {
    }

    /**
     * Returns the first include's name, or an empty string when the list is empty.
     */
    public String getFirstName() {
        if (!includes.isEmpty()) {
            return includes.get(0).name;
        }

        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only state written to the parcel, so the constructor below reads just
        // that list.
        dest.writeTypedList(this.includes);
    }

    protected MusicGraphStationMeta(Parcel in) {
        this.includes = in.createTypedArrayList(MusicGraphStationMetaInclude.CREATOR);
    }

    public static final Parcelable.Creator<MusicGraphStationMeta> CREATOR = new Parcelable.Creator<MusicGraphStationMeta>() {
        @Override
        public MusicGraphStationMeta createFromParcel(Parcel source) {
            return new MusicGraphStationMeta(source);
        }

        @Override
        public MusicGraphStationMeta[] newArray(int size) {
            return new MusicGraphStationMeta[size];
        }
    };
}
