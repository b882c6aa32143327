/*
 * Holds one brand image and the random animation values used to show it: duration, start and end
 * zoom, starting point, pan and interpolator. Every constructor except the Parcel one draws fresh
 * values through initAnimationValues, so two images built from the same URL animate differently.
 * The URL comes from five per-density strings or, when all are null, from a list of Image entries
 * whose picked entry is cached on first lookup. Parceling writes the scalar fields and density
 * URLs after BaseItem's data, and the Parcel constructor reads them back in that order.
 */
package com.raltalin.lamusica.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.images.Image;
import com.raltalin.lamusica.util.ImageUtils;

import java.util.List;

public class BrandImage extends BaseItem implements Comparable<BrandImage> {

    /**
     * Bounds the random starting X: 1.2 gives a half range of 0.1, so startingX falls in [0.4,
     * 0.6).
     */
    public static final float MIN_WIDTH_SCALE = 1.2f;  // 20% more surface
    public static final float MIN_HEIGHT_SCALE = 1.1f; // 10% more surface

    public static final Parcelable.Creator<BrandImage> CREATOR = new Parcelable.Creator<BrandImage>() {
        public BrandImage createFromParcel(Parcel in) {
            return new BrandImage(in);
        }

        public BrandImage[] newArray(int size) {
            return new BrandImage[size];
        }
    };

    private int order;

    private float duration;

    private float startingX = 0.5f;

    private float startingY = 0.5f;

    private float panX;

    private float panY;

    private BrandInterpolator interpolation = BrandInterpolator.LINEAR;

    private float startZoom;

    private float endZoom;

    private String mdpiImageURL;
    private String hdpiImageURL;
    private String xhdpiImageURL;
    private String xxhdpiImageURL;
    private String xxxhdpiImageURL;

    private List<Image> mImages;
    private Image mOpenAuraImage;

    /**
     * Uses the one URL for every density, so getImageUrl(Resources) returns it whatever the screen
     * density.
     */
    public BrandImage(String imageURL) {
        super();

        mdpiImageURL = imageURL;
        hdpiImageURL = imageURL;
        xhdpiImageURL = imageURL;
        xxhdpiImageURL = imageURL;
        xxxhdpiImageURL = imageURL;

        initAnimationValues();
    }

    /**
     * Leaves all density URLs null, so getImageUrl(Resources) falls through to this list.
     */
    public BrandImage(List<Image> images) {
        super();
        mImages = images;
        initAnimationValues();
    }

    /**
     * Duration is stored in seconds (7000 ms becomes 7.0). Zooms are drawn from [1, 1.05) and [1,
     * 1.1); if the two draws are exactly equal the end zoom is raised by 0.05 so the zoom always
     * changes. Pans come from [-0.02, 0.02) on each axis and the vertical start is fixed at the
     * center.
     */
    private void initAnimationValues() {
        long duration = 7000L;
        this.duration = (float) duration / 1000;

        this.startZoom = generateValue(1, 1.05f);

        // Force point change
        float endZoom = generateValue(1, 1.1f);
        if (endZoom == startZoom) {
            endZoom += .05f;
        }

        this.endZoom = endZoom;

        startingX = generateValue(calculateStartingXMin(), calculateStartingXMax());
        startingY = 0.5F;

        panX = generateValue(-0.02F, 0.02f);
        panY = generateValue(-0.02F, 0.02f);
        interpolation = generateInterpolator();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and keeps the parceled
     * animation values instead of drawing new ones.
     */
    public BrandImage(Parcel parcel) {

        super(parcel);

        order = parcel.readInt();
        duration = parcel.readFloat();
        startingX = parcel.readFloat();
        startingY = parcel.readFloat();
        panX = parcel.readFloat();
        panY = parcel.readFloat();
        interpolation = parcel.readParcelable(BrandInterpolator.class.getClassLoader());
        startZoom = parcel.readFloat();
        endZoom = parcel.readFloat();
        mdpiImageURL = parcel.readString();
        hdpiImageURL = parcel.readString();
        xhdpiImageURL = parcel.readString();
        xxhdpiImageURL = parcel.readString();
        xxxhdpiImageURL = parcel.readString();
    }

    public int getOrder() {
        return order;
    }

    /**
     * Turns the stored seconds back into whole milliseconds, e.g. 7.0 becomes 7000.
     */
    public long getDuration() {
        return (long) (1000 * duration);
    }

    public float getStartingX() {
        return startingX;
    }

    public float getStartingY() {
        return startingY;
    }

    public float getTranslateX() {
        return panX;
    }

    public float getTranslateY() {
        return panY;
    }

    public BrandInterpolator getInterpolation() {
        return interpolation;
    }

    public float getStartZoom() {
        return startZoom;
    }

    public float getEndZoom() {
        return endZoom;
    }

    /**
     * Prefers the density URLs: if any is set, the pick among them is left to
     * ImageUtils.chooseStringForDensity. Only when all five are null and an Image list exists is
     * the screen-size lookup used; otherwise null is returned.
     */
    public String getImageUrl(Resources r) {
        String imageURL = null;

        if (mdpiImageURL != null || hdpiImageURL != null || xhdpiImageURL != null || xxhdpiImageURL != null
                || xxxhdpiImageURL != null) {
            imageURL = ImageUtils.chooseStringForDensity(r, mdpiImageURL, hdpiImageURL,
                    xhdpiImageURL, xxhdpiImageURL, xxxhdpiImageURL);
        } else {
            if (mImages != null)
                imageURL = getImageUrl();
        }

        return imageURL;
    }

    /**
     * Caches the Image chosen by ImageUtils.getUrlFromScreenSize on the first call, so later calls
     * reuse it without searching the list again.
     */
    public String getImageUrl() {
        String url = null;
        if (mOpenAuraImage != null) {
            url = mOpenAuraImage.url;
        } else {
            mOpenAuraImage = ImageUtils.getUrlFromScreenSize(mImages);
            if (!mImages.isEmpty() && mOpenAuraImage != null)
                url = mOpenAuraImage.url;
        }
        return url;
    }

    /**
     * Gives Integer.MIN_VALUE until getImageUrl has picked an image, or when the width is "0"; a
     * non-numeric width makes parseInt throw NumberFormatException.
     */
    public int getOpenAuraImageWidth() {
        return ((mOpenAuraImage != null) && !mOpenAuraImage.width.equals("0")) ? Integer.parseInt(mOpenAuraImage.width)
                : Integer.MIN_VALUE;
    }

    /**
     * Same rules as the width getter.
     */
    public int getOpenAuraImageHeight() {
        return ((mOpenAuraImage != null) && !mOpenAuraImage.height.equals("0")) ? Integer.parseInt(mOpenAuraImage.height)
                : Integer.MIN_VALUE;
    }

    /**
     * Math.random lies in [0, 1), so the result lies in [min, max); e.g. 1 and 1.05 give at least
     * 1 and below 1.05.
     */
    protected float generateValue(float min, float max) {
        return (float) (min + Math.random() * (max - min));
    }

    protected float calculateHalfRange(float minScale) {
        return (minScale - 1) / 2;
    }

    protected float calculateStartingXMin() {
        return calculateStartingX(true);
    }

    protected float calculateStartingXMax() {
        return calculateStartingX(false);
    }

    /**
     * Starts at the horizontal center 0.5 and subtracts or adds the half range, giving 0.4 and 0.6
     * for a scale of 1.2.
     */
    protected float calculateStartingX(boolean min) {
        return 0.5F + (min ? -1 : 1) * calculateHalfRange(MIN_WIDTH_SCALE);
    }

    private BrandInterpolator generateInterpolator() {
        return BrandInterpolator.LINEAR;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        super.writeToParcel(parcel, flags);

        parcel.writeInt(order);
        parcel.writeFloat(duration);
        parcel.writeFloat(startingX);
        parcel.writeFloat(startingY);
        parcel.writeFloat(panX);
        parcel.writeFloat(panY);
        parcel.writeParcelable(interpolation, 0);
        parcel.writeFloat(startZoom);
        parcel.writeFloat(endZoom);
        parcel.writeString(mdpiImageURL);
        parcel.writeString(hdpiImageURL);
        parcel.writeString(xhdpiImageURL);
        parcel.writeString(xxhdpiImageURL);
        parcel.writeString(xxxhdpiImageURL);
    }

    public boolean preloaded;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BrandImage{");
        sb.append("order=").append(order);
        sb.append("} ");
        return sb.toString();
    }

    @Override
    public int compareTo(BrandImage another) {
        // Sorts ascending by order, so lower order values come first.
        return Double.compare(this.getOrder(), another.getOrder());

    }
}
