/*
 * Receives mini player events and list padding updates tied to its visibility.
 */
package com.raltalin.lamusica.model;

import com.raltalin.lamusica.event.MiniPlayerEvent;

public interface MiniPlayerStateListener {

    void onEvent(MiniPlayerEvent event);

    void updateListBottomPadding(boolean visible);
}
