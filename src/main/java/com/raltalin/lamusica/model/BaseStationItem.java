/*
 * Display view of a station: its titles, explore image, and flags for hiding the title and for
 * featured status.
 */
package com.raltalin.lamusica.model;

public interface BaseStationItem {

    String getTitle();

    String getSecondaryTitle();

    String getExploreImage();

    boolean shouldHideTitle();

    boolean isStationFeatured();
}
