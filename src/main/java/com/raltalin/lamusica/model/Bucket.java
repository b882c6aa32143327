/*
 * Groups brand images under a numbered bucket, split into foreground and background lists kept
 * sorted by each image's order. The two image counts are stored apart from the lists and are not
 * derived from their sizes. Parceling writes BaseItem's data, the three integers and then both
 * lists, and the Parcel constructor reads them in that order.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class Bucket extends BaseItem {
    private int bucketNumber;
    private int foregroundImages;
    private int backgroundImages;
    private ArrayList<BrandImage> mForegroundImages;
    private ArrayList<BrandImage> mBackgroundImages;

    public static final Parcelable.Creator<Bucket> CREATOR = new Parcelable.Creator<Bucket>() {
        @Override
        public Bucket createFromParcel(Parcel in) {
            return new Bucket(in);
        }

        @Override
        public Bucket[] newArray(int size) {
            return new Bucket[size];
        }
    };


    protected Bucket(Parcel in) {
        super(in);
        this.bucketNumber = in.readInt();
        this.foregroundImages = in.readInt();
        this.backgroundImages = in.readInt();
        // Images are rebuilt through BrandImage.CREATOR, so they keep their parceled animation
        // values rather than drawing new random ones.
        this.mForegroundImages = in.createTypedArrayList(BrandImage.CREATOR);
        this.mBackgroundImages = in.createTypedArrayList(BrandImage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.bucketNumber);
        parcel.writeInt(this.foregroundImages);
        parcel.writeInt(this.backgroundImages);
        parcel.writeTypedList(this.mForegroundImages);
        parcel.writeTypedList(this.mBackgroundImages);
    }

    public int getBucketNumber() {
        return bucketNumber;
    }

    public int getForegroundImageCount() {
        return foregroundImages;
    }


    /**
     * Sorts the given list in place by order and keeps that same list; a null argument is ignored
     * and the previous list stays.
     */
    public void setForegroundImages(ArrayList<BrandImage> foregroundImages) {
        if (foregroundImages != null) {
            Collections.sort(foregroundImages);
            mForegroundImages = foregroundImages;
        }
    }

    public int getBackgroundImageCount() {
        return backgroundImages;
    }

    /**
     * Sorts the caller's list in place ascending by order and stores that list itself.
     */
    public void setBackgroundImages(ArrayList<BrandImage> backgroundImages) {
        Collections.sort(backgroundImages);
        mBackgroundImages = backgroundImages;
    }

    public ArrayList<BrandImage> getForegroundImages() {
        return mForegroundImages;
    }

    public ArrayList<BrandImage> getBackgroundImages() {
        return mBackgroundImages;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Bucket{");
        sb.append("bucketNumber=").append(bucketNumber);
        sb.append(", foregroundImages=").append(foregroundImages);
        sb.append(", backgroundImages=").append(backgroundImages);
        sb.append(", mForegroundImages=").append(mForegroundImages);
        sb.append(", mBackgroundImages=").append(mBackgroundImages);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
