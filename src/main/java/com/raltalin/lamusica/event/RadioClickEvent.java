/*
 * Bundles a Brand with a station page index. It implements Parcelable so the pair can be written
 * to and rebuilt from a Parcel.
 */
package com.raltalin.lamusica.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.Brand;

public class RadioClickEvent implements Parcelable{

    private Brand mBrand;

    private int mBrandStationPage;

    public Brand getBrand() {
        return mBrand;
    }

    public int getBrandStationPage() {
        return mBrandStationPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as the Brand and then the int. The Parcel constructor must read them
        // in this same order, or the values come back mismatched.
        dest.writeParcelable(this.mBrand, flags);
        dest.writeInt(this.mBrandStationPage);
    }

    /**
     * Leaves the brand null and the page 0. writeParcelable records the null, so the event still
     * round-trips.
     */
    public RadioClickEvent() {
    }

    public RadioClickEvent(Brand brand, int page) {
        mBrand = brand;
        mBrandStationPage = page;
    }

    protected RadioClickEvent(Parcel in) {
        // Brand's class loader is passed so that readParcelable can create the Brand instance.
        this.mBrand = in.readParcelable(Brand.class.getClassLoader());
        this.mBrandStationPage = in.readInt();
    }

    public static final Parcelable.Creator<RadioClickEvent> CREATOR = new Parcelable.Creator<RadioClickEvent>() {
        @Override
        public RadioClickEvent createFromParcel(Parcel source) {
            return new RadioClickEvent(source);
        }

        @Override
        public RadioClickEvent[] newArray(int size) {
            return new RadioClickEvent[size];
        }
    };
}
