/*
 * Named location with latitude, longitude and radius, all kept as strings, that moves between
 * components as a Parcelable.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoodActivityLocation extends BaseItem implements Parcelable {

    public String locationName;
    public String latitude;
    public String longitude;
    public String radius;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four strings in this order, and the Parcel constructor reads them back in the
        // same order; changing the order on one side breaks the other.
        dest.writeString(this.locationName);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.radius);
    }

    public MoodActivityLocation() {
    }

    protected MoodActivityLocation(Parcel in) {
        this.locationName = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.radius = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MoodActivityLocation> CREATOR
            = new Creator<MoodActivityLocation>() {
        @Override
        public MoodActivityLocation createFromParcel(Parcel source) {
            return new MoodActivityLocation(source);
        }

        @Override
        public MoodActivityLocation[] newArray(int size) {
            return new MoodActivityLocation[size];
        }
    };
}
