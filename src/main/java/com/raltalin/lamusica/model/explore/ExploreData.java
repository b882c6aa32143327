/*
 * Holds the genre, DJ page and mood/activity station lists in one lazily created shared instance,
 * each with its own offset counter. Callers get the live lists and add to them directly. They then
 * call the matching set...Offset method, which takes no value and only advances that counter by
 * one. Station entries are not stored here and are read from BrandData on each call.
 */
package com.raltalin.lamusica.model.explore;

import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;

import java.util.ArrayList;
import java.util.List;

public class ExploreData {

    private ArrayList<Genre> mGenres = new ArrayList<>();
    private ArrayList<DJPage> mDJPages = new ArrayList<>();
    private ArrayList<MoodActivityStation> mMoodActivityStations = new ArrayList<>();
    private int mGenresOffset = 0;
    private int mDjPagesOffset = 0;
    private int mMoodActivityStationsOffset = 0;

    private static ExploreData sExploreData;

    private ExploreData() {
    }

    public static ExploreData getInstance() {
        if (sExploreData == null) {
            sExploreData = new ExploreData();
        }
        return sExploreData;
    }

    /**
     * Returns the internal list itself, so changes made by one caller are seen by every other
     * reader.
     */
    public ArrayList<DJPage> getDJPages() {
        return mDJPages;
    }

    public ArrayList<Genre> getGenres() {
        return mGenres;
    }

    public ArrayList<MoodActivityStation> getMoodActivityStations() {
        return mMoodActivityStations;
    }

    public List<Brand> getStationExplores() {
        return BrandData.getInstance().getBrandsAsArray();
    }

    public int getDjPagesOffset() {
        return mDjPagesOffset;
    }

    public int getGenresOffset() {
        return mGenresOffset;
    }

    public int getMoodActivityStationsOffset() {
        return mMoodActivityStationsOffset;
    }

    /**
     * Each call adds exactly one; no method here resets the counter or sets a chosen value.
     */
    public void setDjPagesOffset() {
        mDjPagesOffset++;
    }

    public void setGenresOffset() {
        mGenresOffset++;
    }

    public void setMoodActivityStationsOffset() {
        mMoodActivityStationsOffset++;
    }
}
