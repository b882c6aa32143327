/*
 * Holds a video list's page number and item total as strings, from the JSON fields page and total,
 * and parcels both in that order.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A page of a video list: its number and the total of items.
 */
public class Pagination implements Parcelable {

    /**
     * Both values are kept as strings, so a caller needing numbers must parse them. For example,
     * Integer.parseInt("3") gives 3, while a null or non-numeric value throws
     * NumberFormatException.
     */
    @SerializedName("page")
    public String page;
    @SerializedName("total")
    public String total;

    public Pagination() {
    }

    /**
     * page has no getter but is a public field. It is still parcelled together with total.
     */
    public String getTotal() {
        return total;
    }

    protected Pagination(Parcel in) {
        this.page = in.readString();
        this.total = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.page);
        dest.writeString(this.total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
