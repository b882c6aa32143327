/*
 * Carries five density-specific image URLs on top of BaseItem and picks one for the current screen
 * through the static DEVICE_DPI, which every instance shares. getImageUrl and getDpi use the same
 * density-to-bucket mapping, so the chosen URL and the bucket name agree. Parceling extends
 * BaseItem's layout by appending the five URLs after the inherited fields.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.raltalin.lamusica.model.userdata.FollowBaseImage;

/**
 * Ready to consume model
 */
public class BaseImage extends BaseItem implements Parcelable {

    /**
     * Starts at DENSITY_XXHIGH until something reassigns it. Because it is static and mutable, a
     * change affects every instance at once.
     */
    @SuppressWarnings("unused") public static int DEVICE_DPI = DisplayMetrics.DENSITY_XXHIGH;

    private String mdpiImageURL;
    private String hdpiImageURL;
    private String xhdpiImageURL;
    private String xxhdpiImageURL;
    private String xxxhdpiImageURL;

    public BaseImage() {
    }

    /**
     * Matches exact densities only: any density outside the five listed values, such as
     * DENSITY_LOW, falls back to the xhdpi URL. The chosen field is returned even when it is null;
     * no other density is tried.
     */
    public String getImageUrl() {
        String imageUrl;
        switch (BaseImage.DEVICE_DPI) {
            case DisplayMetrics.DENSITY_MEDIUM:
                imageUrl = mdpiImageURL;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                imageUrl = hdpiImageURL;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                imageUrl = xhdpiImageURL;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                imageUrl = xxhdpiImageURL;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                imageUrl = xxxhdpiImageURL;
                break;
            default:
                imageUrl = xhdpiImageURL;
                break;
        }

        return imageUrl;
    }

    /**
     * Copies the five URLs into a new FollowBaseImage; the inherited BaseItem fields are not
     * carried over.
     */
    public FollowBaseImage getFollowBaseImage() {
        FollowBaseImage followBaseImage = new FollowBaseImage();
        followBaseImage.setMdpiImageURL(mdpiImageURL);
        followBaseImage.setHdpiImageURL(hdpiImageURL);
        followBaseImage.setXhdpiImageURL(xhdpiImageURL);
        followBaseImage.setXxhdpiImageURL(xxhdpiImageURL);
        followBaseImage.setXxxhdpiImageURL(xxxhdpiImageURL);
        return followBaseImage;
    }

    /**
     * Uses the same switch as getImageUrl. With the default DEVICE_DPI it returns "xxhdpi", and an
     * unlisted density returns "xhdpi".
     */
    public static String getDpi() {
        String dpi;
        switch (BaseImage.DEVICE_DPI) {
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpi = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpi = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                dpi = "xxxhdpi";
                break;
            default:
                dpi = "xhdpi";
                break;
        }

        return dpi;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then the URLs; the Parcel constructor reads them back in
        // this exact order through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.mdpiImageURL);
        dest.writeString(this.hdpiImageURL);
        dest.writeString(this.xhdpiImageURL);
        dest.writeString(this.xxhdpiImageURL);
        dest.writeString(this.xxxhdpiImageURL);
    }

    private BaseImage(Parcel in) {
        super(in);
        this.mdpiImageURL = in.readString();
        this.hdpiImageURL = in.readString();
        this.xhdpiImageURL = in.readString();
        this.xxhdpiImageURL = in.readString();
        this.xxxhdpiImageURL = in.readString();
    }

    /**
     * Hides BaseItem.CREATOR so that unparceling as BaseImage also restores the URL fields.
     */
    public static final Parcelable.Creator<BaseImage> CREATOR = new Parcelable.Creator<BaseImage>() {
        @Override
        public BaseImage createFromParcel(Parcel source) {
            return new BaseImage(source);
        }

        @Override
        public BaseImage[] newArray(int size) {
            return new BaseImage[size];
        }
    };
}
