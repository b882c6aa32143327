package com.raltalin.lamusica.model.video;

import android.os.Parcelable;

/**
 * This interface is used to denote all of the objects that can be placed into the playlists for a
 * video. These include artist and genre. The related playlist isn't a video type.
 */
public interface VideoRelatedPlaylist extends Parcelable {

    /**
     * Shown as the playlist entry's label.
     */
    String getTitle();

    String getImage();
}
