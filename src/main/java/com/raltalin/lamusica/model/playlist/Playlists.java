/*
 * A named, dated playlist with a Type and its list of Playlist entries.
 */
package com.raltalin.lamusica.model.playlist;

import java.util.Date;
import java.util.List;

public class Playlists {

    public String id;
    public String title;
    public Date date;
    public Type type;
    public List<Playlist> playlist;

}
