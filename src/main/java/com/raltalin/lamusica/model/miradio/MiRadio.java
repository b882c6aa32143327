/*
 * Holds a radio response: the available genre names, the playlist entries and the genre
 * composition.
 */
package com.raltalin.lamusica.model.miradio;

import java.util.List;

public class MiRadio {
    public List<String> availableGenres;
    public List<Playlist> playlist;
    public Composition composition;
}
