package com.raltalin.lamusica.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps a size-limited list in memory and mirrors it as JSON in one preferences file shared by all
 * subclasses, each under its own key.
 */
public abstract class StorageHelper<T> {

    private static final String TAG = StorageHelper.class.getSimpleName();

    protected SharedPreferences mSharedPreferences;
    protected ArrayList<T> mStoredItems;

    public StorageHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Calls subclass methods from the constructor, so subclasses must not depend on their own
        // fields in those overrides.
        mStoredItems = fetchItems();
    }

    /**
     * adds a new item if it isn't stored yet, dropping the oldest one when the
     * size limit is reached.
     *
     * @param recentStation the item to add
     */
    public void addItem(T recentStation) {
        //TODO perhaps instead of not doing anything maybe bump it to the top
        if (!mStoredItems.contains(recentStation)) {
            // Duplicates are found with equals, so element types need a matching equals; with the
            // limit reached, the oldest entry at index 0 is dropped first.
            if (mStoredItems.size() == getStorageSizeLimit()) {
                mStoredItems.remove(0);
            }
            mStoredItems.add(recentStation);
            saveItems();
        }
    }

    /**
     * remove the given item from the store and persist the change
     *
     * @param recentStation the item to remove
     */
    public void removeItem(T recentStation) {
        if (recentStation != null) {
            // Persists even if the item was not present.
            mStoredItems.remove(recentStation);
            saveItems();
        }
    }

    /**
     * getter for the stored items
     * @return list of stored items
     */
    public ArrayList<T> getItems() {
        // Returns the live list; changes made through it are not saved until saveItems is called.
        return mStoredItems;
    }

    /**
     * saves the current list into permanent storage.
     */
    public void saveItems() {
        SharedPreferences.Editor recentValueStorage = mSharedPreferences.edit();
        Gson gson = new Gson();
        String savedItems = gson.toJson(mStoredItems, getStoredArrayListType());
        recentValueStorage.putString(getKeyForStorage(), savedItems);
        // commit writes synchronously, so this blocks the caller until the file is written.
        recentValueStorage.commit();
    }

    /**
     * fetch the list of stored items.
     *
     * @return the list with fetched values or an empty list if none is found
     */
    private ArrayList<T> fetchItems() {
        String savedRecent = mSharedPreferences.getString(getKeyForStorage(), null);

        if (savedRecent != null) {
            try {
                Gson gson = new Gson();
                // A stored JSON null would yield null here instead of an empty list.
                return gson.fromJson(savedRecent, getStoredArrayListType());
            } catch (IllegalStateException | JsonParseException e) {
                // stored value doesn't match the expected format
                e.printStackTrace();
            }
        }
        return new ArrayList<T>();
    }

    public void clear() {
        // Clears both the stored value and the in-memory list.
        mStoredItems.clear();
        mSharedPreferences.edit().putString(getKeyForStorage(), null).apply();
    }

    /* methods that provide subclass information */
    abstract int getStorageSizeLimit();
    abstract String getKeyForStorage();
    abstract Type getStoredArrayListType();
}
