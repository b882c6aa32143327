/*
 * Lists the animation curves a brand image can use, each wrapping one shared Android Interpolator
 * instance; Gson maps the JSON names to constants, and parceling sends only the ordinal.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.gson.annotations.SerializedName;

public enum BrandInterpolator implements Parcelable {

    @SerializedName("linear")
    LINEAR(new LinearInterpolator()),

    @SerializedName("easeIn")
    ACCELERATE(new AccelerateInterpolator()),

    @SerializedName("easeOut")
    DECELERATE(new DecelerateInterpolator()),

    @SerializedName("easeOutEaseIn")
    ACCELERATE_DECELERATE(new AccelerateDecelerateInterpolator());

    /**
     * Decodes by ordinal, so reordering or inserting constants changes what earlier parcels decode
     * to; an out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    public static final Parcelable.Creator<BrandInterpolator> CREATOR = new Parcelable.Creator<BrandInterpolator>() {
        public BrandInterpolator createFromParcel(Parcel in) {
            return BrandInterpolator.values()[in.readInt()];
        }

        public BrandInterpolator[] newArray(int size) {
            return new BrandInterpolator[size];
        }
    };

    private Interpolator interpolator;


    BrandInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the ordinal; the Interpolator comes back from the constant itself.
        parcel.writeInt(ordinal());
    }
}
