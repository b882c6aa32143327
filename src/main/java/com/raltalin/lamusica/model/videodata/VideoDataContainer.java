/*
 * Holds shared video lists in one lazily created instance: main videos, three paged lists and
 * their categories. Each paged list has a page counter that starts at 1 and a total that starts at
 * 0, which callers read and advance. The getters return the stored lists themselves, not copies,
 * so changes made through them persist here. The reset methods return the paged lists to that
 * starting state.
 */
package com.raltalin.lamusica.model.videodata;

import com.raltalin.lamusica.model.video.Category;
import com.raltalin.lamusica.model.video.VideoData;

import java.util.ArrayList;

public class VideoDataContainer {
    private static VideoDataContainer sVideoDataContainer;
    private ArrayList<VideoData> mMainVideos;
    private ArrayList<VideoData> mFeatured;
    private ArrayList<VideoData> mTrending;
    private ArrayList<VideoData> mNewest;
    private ArrayList<Category> mCategories;
    private int mFeaturedPage;
    private int mTrendingPage;
    private int mNewestPage;
    private int mFeaturedTotal;
    private int mTrendingTotal;
    private int mNewestTotal;

    public static VideoDataContainer getInstance() {
        if (sVideoDataContainer == null) {
            sVideoDataContainer = new VideoDataContainer();
        }

        return sVideoDataContainer;
    }

    /**
     * Private so that getInstance is the only way to get an instance. It starts every page at 1
     * and every total at 0.
     */
    private VideoDataContainer() {
        mMainVideos = new ArrayList<>();
        mFeatured = new ArrayList<>();
        mTrending = new ArrayList<>();
        mNewest = new ArrayList<>();
        mCategories = new ArrayList<>();
        mFeaturedPage = 1;
        mTrendingPage = 1;
        mNewestPage = 1;
        mFeaturedTotal = 0;
        mTrendingTotal = 0;
        mNewestTotal = 0;
    }

    /**
     * Clears all three paged lists and the categories, and rewinds pages to 1 and totals to 0. The
     * main videos are left as they are.
     */
    public void resetCategoryFilterData() {
        mFeatured.clear();
        mTrending.clear();
        mNewest.clear();
        mFeaturedPage = 1;
        mTrendingPage = 1;
        mNewestPage = 1;
        mFeaturedTotal = 0;
        mTrendingTotal = 0;
        mNewestTotal = 0;
        mCategories.clear();
    }

    /**
     * Touches only the newest list and its counters. Featured, trending and the categories stay as
     * they are.
     */
    public void resetRecentData() {
        mNewest.clear();
        mNewestPage = 1;
        mNewestTotal = 0;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show here.
     */
    public void setCategories(ArrayList<Category> categories) {
        mCategories = categories;
    }

    public ArrayList<Category> getCategories() {
        return mCategories;
    }

    /**
     * Joins the string form of each selected category with commas and no spaces. For example, with
     * A and C selected out of A, B and C, the result is "A,C". With none selected, the result is
     * an empty string.
     */
    public String getFilteredCategories() {
        StringBuffer filteredCategories = new StringBuffer();
        String separator = "";

        for (Category category : mCategories) {
            if (category.selected) {
                filteredCategories.append(separator);
                separator = ",";
                filteredCategories.append(category.toString());
            }
        }

        return filteredCategories.toString();
    }

    public ArrayList<VideoData> getFeatured() {
        return mFeatured;
    }

    public ArrayList<VideoData> getNewest() {
        return mNewest;
    }

    public ArrayList<VideoData> getTrending() {
        return mTrending;
    }

    public int getFeaturedPage() {
        return mFeaturedPage;
    }

    public int getNewestPage() {
        return mNewestPage;
    }

    public int getTrendingPage() {
        return mTrendingPage;
    }

    /**
     * Takes no argument: each call advances the featured page by one.
     */
    public void setFeaturedPage() {
        mFeaturedPage++;
    }

    public void setNewestPage() {
        mNewestPage++;
    }

    public void setTrendingPage() {
        mTrendingPage++;
    }

    public int getNewestTotal() {
        return mNewestTotal;
    }

    public void setNewestTotal(int newestTotal) {
        mNewestTotal = newestTotal;
    }

    public int getFeaturedTotal() {
        return mFeaturedTotal;
    }

    public void setFeaturedTotal(int featuredTotal) {
        mFeaturedTotal = featuredTotal;
    }

    public int getTrendingTotal() {
        return mTrendingTotal;
    }

    public void setTrendingTotal(int trendingTotal) {
        mTrendingTotal = trendingTotal;
    }

    public ArrayList<VideoData> getMainVideos() {
        return mMainVideos;
    }

    public void setMainVideos(ArrayList<VideoData> mainVideos) {
        mMainVideos = mainVideos;
    }
}
