/*
 * Callbacks for a paged player's play, pause and completion events.
 */
package com.raltalin.lamusica.model;

public interface PagerPlayerEventListener {
    void onPlayerPlay(boolean isAutoPlay);
    void onPlayerPause();
    void onPlayerComplete();
}
