/*
 * Keeps categories keyed by id in one lazily created shared instance, so a category can be looked
 * up by its id after a list has been set.
 */
package com.raltalin.lamusica.model.videodata;

import com.raltalin.lamusica.model.video.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryData {
    private static CategoryData sCategoryData;
    private HashMap<String, Category> mVideoCategories;

    public static CategoryData getInstance() {
        if (sCategoryData == null) {
            sCategoryData = new CategoryData();
        }

        return sCategoryData;
    }

    public CategoryData() {
        mVideoCategories = new HashMap<>();
    }

    public Category getCategory(String id) {
        return mVideoCategories.get(id);
    }

    public void setCategories(List<Category> categories) {
        for (Category category : categories) {
            // A later category with the same id replaces the earlier one, and this method only
            // adds or replaces entries.
            mVideoCategories.put(category.id.get(), category);
        }
    }

    public ArrayList<Category> getCategories() {
        // Returns a new list on each call, in hash map order rather than the order the categories
        // were set in.
        return new ArrayList<>(mVideoCategories.values());
    }
}
