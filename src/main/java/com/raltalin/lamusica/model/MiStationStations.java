/*
 * Holds, for the whole process, the DJ pages, genres and mood or activity stations for Mi Station,
 * each in a public list with an emptiness check.
 */
package com.raltalin.lamusica.model;

import java.util.ArrayList;
import java.util.List;

public class MiStationStations {

    private static MiStationStations sStations;
    public List<DJPage> djPages = new ArrayList<>();
    public List<Genre> genres = new ArrayList<>();
    public List<MoodActivityStation> moodActivityStations = new ArrayList<>();

    public static MiStationStations getInstance() {
        // Created on the first call and reused after that, so every caller shares the same lists.
        if (sStations == null) {
            sStations = new MiStationStations();
        }
        return sStations;
    }

    public boolean isGenresEmpty() {
        return genres.isEmpty();
    }

    public boolean isMoodActivityEmpty() {
        return moodActivityStations.isEmpty();
    }

    public boolean isDjsEmpty() {
        return djPages.isEmpty();
    }
}
