/*
 * Holds a video's title in English and Spanish, read by Gson from en and es, and parcels both in
 * that order. get picks one of the two using the device language reported by LocaleUtil.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.util.LocaleUtil;

/**
 * A video's title in English and Spanish.
 */
public class Title implements Parcelable {

    @SerializedName("en")
    public String en;
    @SerializedName("es")
    public String es;

    public Title() {
    }

    public String getEn() {
        return en;
    }

    public String getEs() {
        return es;
    }

    /**
     * The title in the device's language (English unless it is Spanish).
     */
    public String get() {
        // Falls back to en when the Spanish text is missing. For example, on a Spanish device with
        // es null and en "Live", the result is "Live". On any other language en is returned even
        // when it is null and es is set.
        return LocaleUtil.getDeviceLanguage() != LocaleUtil.SPANISH || es == null ? en : es;
    }

    /**
     * Order must match writeToParcel: en first, then es.
     */
    protected Title(Parcel in) {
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

    public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
