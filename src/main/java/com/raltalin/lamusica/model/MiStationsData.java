/*
 * Collects featured items and followed favorites for Mi Station, plus a counter that callers
 * advance with incrementCounter and test with isFull.
 */
package com.raltalin.lamusica.model;

import android.content.Context;

import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.ArrayList;

/**
 * Helper class to manage mistation favorites
 */

public class MiStationsData {

    /**
     * isFull tests for equality, so it reports full only after exactly three increments.
     */
    private static final int MAX_SIZE = 3;
    private ArrayList<Featured> mFeatureds;
    private ArrayList<Followable> mFavorites;
    private int mCount;
    private Context mContext;

    public MiStationsData(Context context) {
        mFeatureds = new ArrayList<Featured>();
        mFavorites = new ArrayList<Followable>();
        mCount = 0;
        mContext = context;
    }

    public boolean isFull() {
        return mCount == MAX_SIZE;
    }

    public void addFeature(Featured item) {
        mFeatureds.add(item);
    }

    public void addFavorite(Followable followable) {
        // The duplicate check uses the items' equals; for Genre that is the playlistID-or-id rule.
        if (!mFavorites.contains(followable)) mFavorites.add(followable);
    }

    public void setBrands(ArrayList<Brand> brands) {
        // A brand can land in both lists, and unlike addFavorite, this method makes no duplicate
        // check.
        for (Brand brand : brands) {
            if (brand.isFeatured()) mFeatureds.add(brand);
            if (FollowHelper.init(mContext).isFollowed(brand)) mFavorites.add(brand);
        }
    }

    public void setCreatedStations(ArrayList<MiStationCreatedItem> createdStations) {
        for (MiStationCreatedItem createdStation : createdStations) {
            // Every element must implement Followable, or the cast throws ClassCastException.
            if (FollowHelper.init(mContext).isFollowed((Followable) createdStation))
                mFavorites.add((Followable) createdStation);
        }
    }

    public void incrementCounter() {
        mCount++;
    }

    public ArrayList getFeatures() {
        // Returns the internal list itself, so changes made through it show up here.
        return mFeatureds;
    }

    public ArrayList getFavorites() {
        return mFavorites;
    }
}
