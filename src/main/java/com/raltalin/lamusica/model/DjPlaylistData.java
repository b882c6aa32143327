/*
 * Caches loaded playlists per DJ ID in one process-wide instance, with a page counter and a full
 * flag per DJ, so paging can resume where it stopped. Each addData call appends a batch and
 * advances that DJ's page counter by one. Both search methods scan every DJ's list for a playlist
 * equal to a probe object.
 */
package com.raltalin.lamusica.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton Data Class for DJ Page Playlist Data
 */
public class DjPlaylistData {
    public static final int PAGE_SIZE = 100;

    private static DjPlaylistData sDjPlaylistData;

    private Map<String, ArrayList<Playlist>> mDjPlaylist = new HashMap<>();
    private Map<String, Boolean> mDjPlaylistIsFull = new HashMap<>();
    private Map<String, Integer> mDjPlaylistOffset = new HashMap<>();

    public static DjPlaylistData get() {
        if (sDjPlaylistData == null) {
            sDjPlaylistData = new DjPlaylistData();
        }
        return sDjPlaylistData;
    }

    /**
     * Only key presence counts: once setFull runs for an ID it stays full, since no method here
     * removes the key.
     */
    public boolean isFull(String djId) {
        return mDjPlaylistIsFull.containsKey(djId);
    }

    public void setFull(String djId) {
        mDjPlaylistIsFull.put(djId, true);
    }

    public void addData(String djId, List<Playlist> data) {
        getPlaylist(djId).addAll(data);
        nextPage(djId);
    }

    /**
     * Creates and stores an empty list on first access; the returned list is the cached one, so
     * adding to it changes the cache.
     */
    public ArrayList<Playlist> getPlaylist(String djId) {
        if (!mDjPlaylist.containsKey(djId)) {
            mDjPlaylist.put(djId, new ArrayList<Playlist>());
        }

        return mDjPlaylist.get(djId);
    }

    /**
     * Counts pages, not items: 0 before any data, 2 after two addData calls.
     */
    public int getOffset(String djId) {
        return mDjPlaylistOffset.containsKey(djId) ? mDjPlaylistOffset.get(djId) : 0;
    }

    public void nextPage(String djId) {
        if (mDjPlaylistOffset.containsKey(djId)) {
            mDjPlaylistOffset.put(djId, mDjPlaylistOffset.get(djId) + 1);
        } else {
            mDjPlaylistOffset.put(djId, 1);
        }
    }

    /**
     * Relies on Playlist.equals matching a probe that has only its playlist ID set; returns the
     * first match in map iteration order, or null for an empty ID or no match.
     */
    public Playlist searchPlaylist(String playlistId) {
        if (!TextUtils.isEmpty(playlistId)) {
            Playlist searchResults = new Playlist();
            searchResults.setPlaylistID(playlistId);
            Collection<ArrayList<Playlist>> data = mDjPlaylist.values();
            for (ArrayList<Playlist> playlists : data) {
                int index = playlists.indexOf(searchResults);
                if (index != -1) {
                    return playlists.get(index);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same scan, but the probe carries only the id field.
     */
    public Playlist searchPlaylistById(String id) {
        if (!TextUtils.isEmpty(id)) {
            Playlist searchResults = new Playlist();
            searchResults.id = id;
            Collection<ArrayList<Playlist>> data = mDjPlaylist.values();
            for (ArrayList<Playlist> playlists : data) {
                int index = playlists.indexOf(searchResults);
                if (index != -1) {
                    return playlists.get(index);
                }
            }
            return null;
        }
        return null;
    }


}
