/*
 * Keeps up to 25 recently used stations in shared preferences through StorageHelper. Each add or
 * remove also posts a RecentEvent on the default EventBus so listeners can refresh.
 */
package com.raltalin.lamusica.storage;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.raltalin.lamusica.event.RecentEvent;
import com.raltalin.lamusica.model.MiStationRecentItem;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecentManager extends StorageHelper<MiStationRecentItem> {

    private static final int MAX_SIZE = 25;
    private static final String VALUE_KEY = "recent_stations";

    public RecentManager(Context context) {
        super(context);
    }

    public void addItem(MiStationRecentItem recentStation) {
        // StorageHelper skips items already stored and drops the oldest item at the limit, yet the
        // event below is posted in every case.
        super.addItem(recentStation);
        EventBus.getDefault().post(new RecentEvent(recentStation));
    }
    public void removeItem(MiStationRecentItem recentStation) {
        // A null item is ignored by StorageHelper, but a RecentEvent carrying null is still
        // posted.
        super.removeItem(recentStation);
        EventBus.getDefault().post(new RecentEvent(recentStation));
    }

    @Override
    int getStorageSizeLimit() {
        return MAX_SIZE;
    }

    @Override
    String getKeyForStorage() {
        // StorageHelper's constructor calls this before this subclass's constructor body runs, so
        // it returns a constant rather than an instance field.
        return VALUE_KEY;
    }

    @Override
    Type getStoredArrayListType() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson rebuilds
        // MiStationRecentItem objects instead of generic maps.
        return new TypeToken<ArrayList<MiStationRecentItem>>() {
        }.getType();
    }
}
