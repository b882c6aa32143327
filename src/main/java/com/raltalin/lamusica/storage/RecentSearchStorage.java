/*
 * Keeps the five most recent searches in shared preferences, reusing StorageHelper's
 * deduplicating, oldest-first list under its own key.
 */
package com.raltalin.lamusica.storage;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.raltalin.lamusica.model.explore.RecentSearch;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecentSearchStorage extends StorageHelper<RecentSearch> {

    private static final int MAX_SIZE = 5;
    private static final String VALUE_KEY = "recent_search";

    public RecentSearchStorage(Context context) {
        super(context);
    }

    @Override
    int getStorageSizeLimit() {
        return MAX_SIZE;
    }

    @Override
    String getKeyForStorage() {
        return VALUE_KEY;
    }

    @Override
    Type getStoredArrayListType() {
        // The TypeToken keeps the element type so Gson restores RecentSearch objects when loading.
        return new TypeToken<ArrayList<RecentSearch>>() {
        }.getType();
    }
}
