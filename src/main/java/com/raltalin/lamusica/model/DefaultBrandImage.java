package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A brand image that the content API gives as a brand's default, shown while its own images load.
 */
public class DefaultBrandImage extends BrandImage {

    /**
     * The Creator builds this subclass, so an unparcelled default image stays a DefaultBrandImage,
     * not a plain BrandImage.
     */
    public static final Parcelable.Creator<DefaultBrandImage> CREATOR = new Parcelable.Creator<DefaultBrandImage>() {
        public DefaultBrandImage createFromParcel(Parcel in) {
            return new DefaultBrandImage(in);
        }

        public DefaultBrandImage[] newArray(int size) {
            return new DefaultBrandImage[size];
        }
    };

    /**
     * Reads exactly what BrandImage writes; this class parcels no fields of its own.
     */
    public DefaultBrandImage(Parcel parcel) {
        super(parcel);
    }
}
