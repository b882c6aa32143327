/*
 * Wraps a list of MusicGraphTrack entries and turns them into player Tracks, one per entry and in
 * the same order, passing null as the last Track argument.
 */
package com.raltalin.lamusica.model.musicgraph;

import com.raltalin.lamusica.model.player.Track;

import java.util.ArrayList;
import java.util.List;

public class MusicGraphData {

    public List<MusicGraphTrack> data;

    public ArrayList<Track> getTracks() {
        // Returns null rather than an empty list when there is no data, so callers must check for
        // null.
        if(data == null || data.isEmpty()) return null;

        ArrayList<Track> tracks = new ArrayList<>();
        for(MusicGraphTrack track : data) {
            tracks.add(new Track(track.trackBraraTraId, track.artistName, track.albumTitle, track.title, track.trackMusicbrainzId, null));
        }

        return tracks;
    }
}
