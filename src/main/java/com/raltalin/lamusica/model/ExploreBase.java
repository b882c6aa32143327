package com.raltalin.lamusica.model;

import android.os.Parcel;

/**
 * The base of the items that the explore, search, mix and follow screens show (brands, DJ pages,
 * genres, moods, playlists, stations, artists and tracks). Each kind overrides what it has; the
 * rest answer as an item without it: no title, not hidden.
 */
public abstract class ExploreBase extends BaseItem implements Shareable {

    public ExploreBase() {
    }

    protected ExploreBase(Parcel in) {
        super(in);
    }

    /**
     * null means the item has no title. Kinds that have one override this.
     */
    public String getTitle() {
        return null;
    }

    /**
     * An item is hidden only where its kind overrides this.
     */
    public boolean isHideTitle() {
        return false;
    }
}
