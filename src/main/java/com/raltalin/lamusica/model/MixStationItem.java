/*
 * Contract for items mixed into a station, each with a title, image, editorial id and a mix value
 * whose shared default is 50.
 */
package com.raltalin.lamusica.model;

import android.os.Parcelable;

public interface MixStationItem extends Parcelable {

    int DEFAULT_MIX_VALUE = 50;

    public String getMixTitle();

    public String getMixImage();

    public void setMixValue(int value);

    public int getMixValue();

    public String getEditorialId();

    public enum Type {
        Artist, Genre, Track
    }
}
