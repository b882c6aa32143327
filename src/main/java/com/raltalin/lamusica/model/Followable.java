/*
 * Station item the user can follow, with an ID and update time.
 */
package com.raltalin.lamusica.model;

public interface Followable extends BaseStationItem{
    boolean isFollowed();
    void setFollowed(boolean isFollowed);
    String getFollowItemId();
    String getUpdatedAt();
}
