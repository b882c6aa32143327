/*
 * Process-wide store of the featured station list, one page offset and one full flag per content
 * type, read and set by the code that pages featured content in.
 */
package com.raltalin.lamusica.model;

import java.util.ArrayList;

/**
 * Singleton Data Class for Featured Content
 */
public class FeaturedData {
    private static FeaturedData sFeaturedData;

    private ArrayList<Featured> mFeaturedStations = new ArrayList<>();
    /**
     * Page counter, not an item count: starts at 0 and nextPage adds 1.
     */
    private int mOffset = 0;
    // content types
    private boolean mFeaturedIsFull;
    private boolean mGenreIsFull;
    private boolean mMoodActivityIsFull;
    private boolean mDjPageIsFull;
    private boolean mDjPlaylistIsFull;
    private boolean mBrandPageIsFull;

    /**
     * Creates the instance on first call; later calls return the same object, so its data lasts as
     * long as the process.
     */
    public static FeaturedData get() {
        if (sFeaturedData == null) {
            sFeaturedData = new FeaturedData();
        }

        return sFeaturedData;
    }

    /**
     * Returns the live list, so callers add to the shared store directly.
     */
    public ArrayList<Featured> getFeaturedStations() {
        return mFeaturedStations;
    }

    /**
     * Reads the same flag as isFeaturedArrayFull, so setIsFeaturedArrayFull controls both.
     */
    public boolean isFull() {
        return mFeaturedIsFull;
    }

    public int getOffset() {
        return mOffset;
    }

    public void nextPage() {
        mOffset++;
    }

    public boolean isFeaturedArrayFull() {
        return mFeaturedIsFull;
    }

    public boolean isGenreArrayFull() {
        return mGenreIsFull;
    }

    public boolean isMoodArrayFull() {
        return mMoodActivityIsFull;
    }

    public boolean isDjPageArrayFull() {
        return mDjPageIsFull;
    }

    public boolean isDjPlaylistFull() { return mDjPlaylistIsFull; }

    public boolean isBrandPageArrayFull() {
        return mBrandPageIsFull;
    }

    public void setIsFeaturedArrayFull(boolean isFull) {
        mFeaturedIsFull = isFull;
    }

    public void setIsGenreArrayFull(boolean isFull) {
        mGenreIsFull = isFull;
    }

    public void setIsMoodActivityArrayFull(boolean isFull) {
        mMoodActivityIsFull = isFull;
    }

    public void setIsDjPageArrayFull(boolean isFull) {
        mDjPageIsFull = isFull;
    }

    public void setIsDjPlaylistArrayFull(boolean isFull) {
        mDjPlaylistIsFull = isFull;
    }

    public void setIsBrandPageArrayFull(boolean isFull) {
        mBrandPageIsFull = isFull;
    }

}
