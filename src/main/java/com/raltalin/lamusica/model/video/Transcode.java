/*
 * Transcode holds four string values that JSON keys as "500", "750", "1200" and "2500", each with
 * its own getter and setter. A Java identifier cannot start with a digit, so the fields carry an
 * underscore prefix and SerializedName links them to the numeric keys. Parceling writes and reads
 * the four strings in ascending key order. The Parcel constructor is private and is reached only
 * through CREATOR.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transcode implements Parcelable {

    /**
     * Maps to the JSON key "500". Each of the other fields follows the same pattern with its own
     * numeric key.
     */
    @Expose
    @SerializedName("500")
    private String _500;

    public String get500() {
        return _500;
    }

    public void set500(String _500) {
        this._500 = _500;
    }

    @Expose
    @SerializedName("750")
    private String _750;

    public String get750() {
        return _750;
    }

    public void set750(String _750) {
        this._750 = _750;
    }

    @Expose
    @SerializedName("1200")
    private String _1200;

    public String get1200() {
        return _1200;
    }

    public void set1200(String _1200) {
        this._1200 = _1200;
    }

    @Expose
    @SerializedName("2500")
    private String _2500;

    public String get2500() {
        return _2500;
    }

    public void set2500(String _2500) {
        this._2500 = _2500;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is 500, 750, 1200, 2500. The private constructor must read them in that same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._500);
        dest.writeString(this._750);
        dest.writeString(this._1200);
        dest.writeString(this._2500);
    }

    public Transcode() {
    }

    private Transcode(Parcel in) {
        this._500 = in.readString();
        this._750 = in.readString();
        this._1200 = in.readString();
        this._2500 = in.readString();
    }

    /**
     * The only way to rebuild a Transcode from a Parcel, because the Parcel constructor is
     * private.
     */
    public static final Parcelable.Creator<Transcode> CREATOR = new Parcelable.Creator<Transcode>() {
        @Override
        public Transcode createFromParcel(Parcel source) {
            return new Transcode(source);
        }

        @Override
        public Transcode[] newArray(int size) {
            return new Transcode[size];
        }
    };
}
