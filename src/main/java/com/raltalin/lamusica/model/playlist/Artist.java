/*
 * Holds an artist's id, url, name and appearAs text, with no logic.
 */
package com.raltalin.lamusica.model.playlist;

public class Artist {

    public int id;
    public String url;
    public String name;
    public String appearAs;

}
