/*
 * Wraps one recently used station of any supported kind so that a list can hold all kinds the same
 * way. The constructor stores the item in the slot for its runtime type, and getItem returns
 * whichever slot is set.
 */
package com.raltalin.lamusica.model;

import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;

public class MiStationRecentItem {

    private Genre mGenre;
    private MoodActivityStation mMoodActivityStation;
    private StationExplore mStationExplore;
    private Playlist mPlaylist;
    private AlgorithmicStation mAlgorithmicStation;
    private MusicGraphStation mMusicGraphStation;
    private DJPage mDjPage;

    /**
     * Checks types in order and fills only the first match. A Brand is converted into a new
     * StationExplore; any other type leaves every slot null, so getItem returns null.
     */
    public MiStationRecentItem(BaseItem genre) {
        if (genre instanceof Genre) {
            mGenre = (Genre) genre;
        } else if (genre instanceof MoodActivityStation) {
            mMoodActivityStation = (MoodActivityStation) genre;
        } else if (genre instanceof StationExplore) {
            mStationExplore = (StationExplore) genre;
        } else if (genre instanceof Playlist) {
            mPlaylist = (Playlist) genre;
        } else if (genre instanceof AlgorithmicStation) {
            mAlgorithmicStation = (AlgorithmicStation) genre;
        } else if (genre instanceof MusicGraphStation) {
            mMusicGraphStation = (MusicGraphStation) genre;
        } else if (genre instanceof DJPage) {
            mDjPage = (DJPage) genre;
        } else if (genre instanceof Brand) {
            mStationExplore = new StationExplore((Brand) genre);
        }
    }

    public BaseItem getItem() {
        // For a DJ page, returns the selected playlist when there is one, otherwise the page
        // itself.
        return mGenre != null ? mGenre
                : mMoodActivityStation != null ? mMoodActivityStation
                : mPlaylist != null ? mPlaylist
                : mMusicGraphStation != null ? mMusicGraphStation
                : mStationExplore != null ? mStationExplore
                : mAlgorithmicStation != null ? mAlgorithmicStation :
                mDjPage != null ? (mDjPage.getSelectedPlaylist() == null
                        ? mDjPage
                        : mDjPage.getSelectedPlaylist()) : null;
    }

    @Override
    public boolean equals(Object brand) {
        // Two wrappers are equal when their unwrapped items are equal by those items' own equals,
        // so this wrapper's item must not be null.
        return brand instanceof MiStationRecentItem
                ? getItem().equals(((MiStationRecentItem) brand).getItem())
                : super.equals(brand);
    }
}
