/*
 * Callback contract for paged lists. The list can ask whether an item is playing and can report
 * taps on stations, tagged with a playlist type, on videos, or on an empty-content cell with its
 * message.
 */
package com.raltalin.lamusica.model;

import com.raltalin.lamusica.model.video.VideoData;

public interface PagerListListener {
    /**
     * Playlist type codes, passed as the playlistType argument of onPagerListStationClick.
     */
    int GENRE_STATION = 0;
    int MOOD_ACTIVITY_STATION = 1;
    int DJ_PLAYLIST = 2;
    int DJ_PAGE_STATION = 3;
    int BRAND_PAGE_STATION = 4;
    int TRACK_STATION = 5;
    int ARTIST_STATION = 6;
    int PLAYLIST_TYPE_REQ_DJ_PAGE = 7;
    int CREATED_STATION = 8;
    int FEATURED_VIDEO = 9;
    int TRENDING_VIDEO = 10;
    int NEWEST_VIDEO = 11;
    int FOLLOWED_VIDEO = 12;

    boolean isPlaying(BaseItem baseItem);
    void onPagerListStationClick(BaseItem baseItem, int playlistType);
    void onPagerListVideoClick(VideoData videoData);
    void onPagerListNoContentClick(String message);
}
