package com.raltalin.lamusica.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;

/**
 * The base of the items that the explore, search, mix and follow screens show (brands, DJ pages,
 * genres, moods, playlists, stations, artists and tracks). Each kind overrides what it has; the
 * rest answer as an item without it: no text, no image, not followed, not featured.
 */
public abstract class ExploreBase extends BaseItem implements Shareable {

    public ExploreBase() {
    }

    protected ExploreBase(Parcel in) {
        super(in);
    }

    public String getTitle() {
        return null;
    }

    public String getSecondaryTitle() {
        return null;
    }

    public String getType(Resources resources) {
        return null;
    }

    public String getImage() {
        return getExploreImage();
    }

    public String getExploreImage() {
        return null;
    }

    public String getSearchListImage() {
        return getExploreImage();
    }

    public String getMixImage() {
        return getImage();
    }

    public String getMixTitle() {
        return getTitle();
    }

    public int getMixValue() {
        return MixStationItem.DEFAULT_MIX_VALUE;
    }

    public void setMixValue(int value) {
    }

    public boolean isFollowed() {
        return false;
    }

    public void setFollowed(boolean followed) {
    }

    public boolean isFeatured() {
        return false;
    }

    public boolean isStationFeatured() {
        return isFeatured();
    }

    public boolean isSponsored() {
        return false;
    }

    public boolean isHideTitle() {
        return false;
    }

    public boolean shouldHideTitle() {
        return isHideTitle();
    }

    public String getEditorialId() {
        return getId();
    }

    public String getFollowItemId() {
        return getId();
    }

    public String getFacebookShareLink(Context context) {
        return "";
    }

    public String getFacebookImageLink() {
        return "";
    }

    public String getTwitterShareLink(Context context) {
        return "";
    }

    public String getImageAdUnitId() {
        return null;
    }

    public String getVideoAdUnitId() {
        return null;
    }

    /**
     * Whether the title holds the searched text (the caller lowercases it).
     */
    public boolean matchSearch(String searchedText) {
        String title = getTitle();
        return title != null && searchedText != null && title.toLowerCase().contains(searchedText);
    }
}
