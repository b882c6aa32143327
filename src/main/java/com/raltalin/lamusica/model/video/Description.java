/*
 * Holds a video's description text in both languages, as Gson reads them from en and es, and
 * parcels them as two strings. Unlike Title, it has no getter that picks by the device language,
 * so callers choose between getEn and getEs themselves.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video's description in English and Spanish.
 */
public class Description implements Parcelable {

    @SerializedName("en")
    public String en;
    @SerializedName("es")
    public String es;

    public Description() {
    }

    public String getEn() {
        return en;
    }

    public String getEs() {
        return es;
    }

    /**
     * Order must match writeToParcel: en first, then es.
     */
    protected Description(Parcel in) {
        this.en = in.readString();
        this.es = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.es);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Description> CREATOR = new Parcelable.Creator<Description>() {
        public Description createFromParcel(Parcel in) {
            return new Description(in);
        }

        public Description[] newArray(int size) {
            return new Description[size];
        }
    };
}
