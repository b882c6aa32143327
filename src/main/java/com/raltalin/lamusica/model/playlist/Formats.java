/*
 * A format group with its own id and description, plus its list of Format entries.
 */
package com.raltalin.lamusica.model.playlist;

import java.util.List;

public class Formats {

    public int id;
    public String description;
    public List<Format> format;

}
