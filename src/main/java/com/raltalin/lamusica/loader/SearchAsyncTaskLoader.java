/*
 * Filters the explore data it is given against the typed text. Each genre, mood or activity, and
 * station is passed to its own matchSearch with the lowercased query. The hits are collected into
 * one SearchResult in three groups.
 */
package com.raltalin.lamusica.loader;

import android.content.Context;

import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.explore.ExploreData;
import com.raltalin.lamusica.model.explore.SearchResult;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;

/**
 * Searches the explore data (genres, moods and activities, stations) for the typed text.
 */
public class SearchAsyncTaskLoader extends BaseAsyncTaskLoader<SearchResult> {

    private final String mQuery;
    /**
     * Must not be null, and neither may its three lists, because loadInBackground iterates them
     * without checks.
     */
    private final ExploreData mExploreData;

    public SearchAsyncTaskLoader(Context context, String query, ExploreData exploreData, LaMusicaApi api) {
        super(context);
        // A null query becomes an empty one. The text is lowercased once here, so every
        // matchSearch gets the same lowercased form. What an empty query matches is up to each
        // item's matchSearch.
        mQuery = query == null ? "" : query.toLowerCase();
        mExploreData = exploreData;
    }

    @Override
    public SearchResult loadInBackground() {
        super.loadInBackground();
        SearchResult result = new SearchResult();
        // Genres are checked first, then moods and activities, then stations. Within each group,
        // hits keep the order of the explore data's list.
        for (Genre genre : mExploreData.getGenres())
            if (genre.matchSearch(mQuery)) result.addGenre(genre);
        for (MoodActivityStation mood : mExploreData.getMoodActivityStations())
            if (mood.matchSearch(mQuery)) result.addMoodActivity(mood);
        for (Brand brand : mExploreData.getStationExplores())
            if (brand.matchSearch(mQuery)) result.addBrand(brand);
        // A SearchResult comes back even when nothing matched, so callers get an empty result
        // rather than null.
        return result;
    }
}
