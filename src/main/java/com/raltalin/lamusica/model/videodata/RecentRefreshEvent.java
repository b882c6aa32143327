/*
 * Holds no fields, so only its type carries any meaning.
 */
package com.raltalin.lamusica.model.videodata;

public class RecentRefreshEvent {
    public RecentRefreshEvent() {
    }
}
