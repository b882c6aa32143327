/*
 * VideoImage holds one image at several sizes parsed by Gson. Two sizes are keyed by multiplier
 * ("3x" and "2x"), and five by Android density bucket from mdpi to xxxhdpi. get picks the density
 * URL that matches BaseImage.DEVICE_DPI, so callers get a single URL without checking the screen
 * themselves. All seven strings are parceled in declaration order, and the Parcel constructor
 * reads them back in that same order.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.model.BaseImage;

public class VideoImage implements Parcelable {

    /**
     * The underscore prefix is needed because an identifier cannot begin with a digit.
     * SerializedName maps the field to the JSON key "3xImageURL", and the 2x field below works the
     * same way.
     */
    @Expose
    @SerializedName("3xImageURL")
    private String _3xImageURL;

    public String get3xImageURL() {
        return _3xImageURL;
    }

    public void set3xImageURL(String _3xImageURL) {
        this._3xImageURL = _3xImageURL;
    }

    @Expose
    @SerializedName("2xImageURL")
    private String _2xImageURL;

    public String get2xImageURL() {
        return _2xImageURL;
    }

    public void set2xImageURL(String _2xImageURL) {
        this._2xImageURL = _2xImageURL;
    }

    /**
     * The density fields run from xxxhdpi down to mdpi, one per DisplayMetrics bucket that get
     * handles.
     */
    @Expose
    @SerializedName("xxxhdpiImageURL")
    private String xxxhdpiImageURL;

    public String getXxxhdpiImageURL() {
        return xxxhdpiImageURL;
    }

    public void setXxxhdpiImageURL(String xxxhdpiImageURL) {
        this.xxxhdpiImageURL = xxxhdpiImageURL;
    }

    @Expose
    @SerializedName("xxhdpiImageURL")
    private String xxhdpiImageURL;

    public String getXxhdpiImageURL() {
        return xxhdpiImageURL;
    }

    public void setXxhdpiImageURL(String xxhdpiImageURL) {
        this.xxhdpiImageURL = xxhdpiImageURL;
    }

    @Expose
    @SerializedName("xhdpiImageURL")
    private String xhdpiImageURL;

    public String getXhdpiImageURL() {
        return xhdpiImageURL;
    }

    public void setXhdpiImageURL(String xhdpiImageURL) {
        this.xhdpiImageURL = xhdpiImageURL;
    }

    @Expose
    @SerializedName("hdpiImageURL")
    private String hdpiImageURL;

    public String getHdpiImageURL() {
        return hdpiImageURL;
    }

    public void setHdpiImageURL(String hdpiImageURL) {
        this.hdpiImageURL = hdpiImageURL;
    }

    @Expose
    @SerializedName("mdpiImageURL")
    private String mdpiImageURL;

    public String getMdpiImageURL() {
        return mdpiImageURL;
    }

    public void setMdpiImageURL(String mdpiImageURL) {
        this.mdpiImageURL = mdpiImageURL;
    }

    /**
     * Maps exact DisplayMetrics density constants to their matching fields. Any other value, such
     * as DENSITY_LOW or an in-between density like 420, falls back to the xhdpi URL. The 3x and 2x
     * fields are never chosen here. The result is null when the chosen field was absent from the
     * JSON, even if other sizes are present.
     */
    public String get() {
        String url = "";
        switch (BaseImage.DEVICE_DPI) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                url = getXxxhdpiImageURL();
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                url = getXxhdpiImageURL();
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                url = getXhdpiImageURL();
                break;
            case DisplayMetrics.DENSITY_HIGH:
                url = getHdpiImageURL();
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                url = getMdpiImageURL();
                break;
            default:
                url = getXhdpiImageURL();
                break;
        }
        return url;
    }

    public VideoImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is 3x, 2x, then densities from highest to lowest. The Parcel constructor must read
     * them in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._3xImageURL);
        dest.writeString(this._2xImageURL);
        dest.writeString(this.xxxhdpiImageURL);
        dest.writeString(this.xxhdpiImageURL);
        dest.writeString(this.xhdpiImageURL);
        dest.writeString(this.hdpiImageURL);
        dest.writeString(this.mdpiImageURL);
    }

    /**
     * Reads the seven strings in the order writeToParcel wrote them. Swapping two lines would
     * silently exchange their URLs.
     */
    protected VideoImage(Parcel in) {
        this._3xImageURL = in.readString();
        this._2xImageURL = in.readString();
        this.xxxhdpiImageURL = in.readString();
        this.xxhdpiImageURL = in.readString();
        this.xhdpiImageURL = in.readString();
        this.hdpiImageURL = in.readString();
        this.mdpiImageURL = in.readString();
    }

    public static final Parcelable.Creator<VideoImage> CREATOR = new Parcelable.Creator<VideoImage>() {
        @Override
        public VideoImage createFromParcel(Parcel source) {
            return new VideoImage(source);
        }

        @Override
        public VideoImage[] newArray(int size) {
            return new VideoImage[size];
        }
    };
}
