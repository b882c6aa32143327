/*
 * Keeps the user's created stations in two lists, one of AlgorithmicStation and one of
 * MusicGraphStation, with lookup, follow state and a merged view. Matching by object goes through
 * indexOf and remove, so it follows each station type's equals. getStations builds a new sorted
 * list, while getMgStations and the setters share the underlying lists with callers.
 */
package com.raltalin.lamusica.network.stations;

import android.text.TextUtils;

import com.raltalin.lamusica.model.MiStationCreatedItem;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class that handle all created stations options.
 */
public class CreatedStations {
    private ArrayList<AlgorithmicStation> mAlgorithmicStations;
    private ArrayList<MusicGraphStation> mMusicGraphStations;

    public CreatedStations() {
        mAlgorithmicStations = new ArrayList<>();
        mMusicGraphStations = new ArrayList<>();
    }

    /**
     * @param algorithmicStations Sets the Algorithmic stations
     */
    public void setAlgorithmicStations(ArrayList algorithmicStations) {
        // The given list is stored as is; the raw type means its elements are not checked to be
        // AlgorithmicStation.
        mAlgorithmicStations = algorithmicStations;
    }

    public void setMusicGraphStations(ArrayList musicGraphStations) {
        mMusicGraphStations = musicGraphStations;
    }

    public List<MiStationCreatedItem> getStations() {
        List<MiStationCreatedItem> stations = new ArrayList<>();
        stations.addAll(mAlgorithmicStations);
        stations.addAll(mMusicGraphStations);
        // Sorts by title; Collections.sort is stable, so equal titles keep algorithmic stations
        // before MusicGraph ones. A null title on the left side throws.
        Collections.sort(stations, new Comparator<MiStationCreatedItem>() {
            @Override
            public int compare(MiStationCreatedItem lhs, MiStationCreatedItem rhs) {
                return lhs.getCreatedStationTitle().compareTo(rhs.getCreatedStationTitle());
            }
        });
        return stations;
    }

    public List<MusicGraphStation> getMgStations() {
        // Returns the internal list, so a caller's changes affect this object.
        return mMusicGraphStations;
    }

    public void add(AlgorithmicStation algorithmicStation) {
        // Unlike the MusicGraph add, duplicates are not rejected here.
        mAlgorithmicStations.add(algorithmicStation);
    }

    public void remove(AlgorithmicStation algorithmicStation) {
        // Only the first equal element is removed.
        mAlgorithmicStations.remove(algorithmicStation);
    }

    public void add(MusicGraphStation musicGraphStation) {
        if (mMusicGraphStations.indexOf(musicGraphStation) == -1) {
            mMusicGraphStations.add(musicGraphStation);
        }
    }

    /**
     * Updates the stored copy, not the object passed in; unknown types and stations not found are
     * ignored.
     */
    public void follow(MiStationCreatedItem createdStation, boolean follow) {
        if (createdStation instanceof MusicGraphStation) {
            int position = mMusicGraphStations.indexOf(createdStation);
            if (position != -1) {
                mMusicGraphStations.get(position).isFollowed = follow;
            }
        } else if (createdStation instanceof AlgorithmicStation) {
            int position = mAlgorithmicStations.indexOf(createdStation);
            if (position != -1) {
                mAlgorithmicStations.get(position).isFollowed = follow;
            }
        }
    }

    public boolean isFollow(MiStationCreatedItem createdStation) {
        // False when the station is of another type or not in its list.
        boolean isFollow = false;
        if (createdStation instanceof MusicGraphStation) {
            int position = mMusicGraphStations.indexOf(createdStation);
            if (position != -1) {
                isFollow = mMusicGraphStations.get(position).isFollowed;
            }
        } else if (createdStation instanceof AlgorithmicStation) {
            int position = mAlgorithmicStations.indexOf(createdStation);
            if (position != -1) {
                isFollow = mAlgorithmicStations.get(position).isFollowed;
            }
        }
        return isFollow;
    }

    public void update(MusicGraphStation musicGraphStation, String oldId, String newId) {
        // The old id is set first so indexOf finds the stored entry. Both copies then get newId,
        // and the stored one takes the passed name. If nothing matches, the passed object is left
        // holding oldId.
        musicGraphStation.id = oldId;
        int position = mMusicGraphStations.indexOf(musicGraphStation);
        if (position != -1) {
            MusicGraphStation station = mMusicGraphStations.get(position);
            musicGraphStation.id = newId;
            station.id = newId;
            station.name = musicGraphStation.name;
        }
    }

    public void remove(MusicGraphStation musicGraphStation) {
        mMusicGraphStations.remove(musicGraphStation);
    }

    public AlgorithmicStation getAlgorithmicStationById(String id) {
        // A null or empty id returns null without scanning, and the first match wins; the two name
        // lookups below work the same way.
        if (!TextUtils.isEmpty(id)) {
            for (AlgorithmicStation station : mAlgorithmicStations) {
                if (!TextUtils.isEmpty(station.id) && station.id.equals(id)) {
                    return station;
                }
            }
        }
        return null;
    }

    public AlgorithmicStation getAlgorithmicStationByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (AlgorithmicStation station : mAlgorithmicStations) {
                if (!TextUtils.isEmpty(station.stationName) && station.stationName.equals(name)) {
                    return station;
                }
            }
        }
        return null;
    }

    public MusicGraphStation getMusicGraphStationByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (MusicGraphStation station : mMusicGraphStations) {
                if (!TextUtils.isEmpty(station.name) && station.name.equals(name)) {
                    return station;
                }
            }
        }
        return null;
    }

    public int getStationListPosition(String stationId){
        // Probe objects carry only the id. The MusicGraph list is searched first, then the
        // algorithmic list. The result is an index into whichever list matched, or -1 if neither
        // did, so callers can't tell which list it refers to.
        MusicGraphStation musicGraphStation = new MusicGraphStation();
        musicGraphStation.id = stationId;
        int position = mMusicGraphStations.indexOf(musicGraphStation);
        if(position == -1){
            AlgorithmicStation algorithmicStation  = new AlgorithmicStation();
            algorithmicStation.id = stationId;
            position = mAlgorithmicStations.indexOf(algorithmicStation);
        }
        return position;
    }
}
