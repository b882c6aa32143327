/*
 * A single format entry: a numeric id and its description text.
 */
package com.raltalin.lamusica.model.playlist;

public class Format {

    public int id;
    public String description;

}
