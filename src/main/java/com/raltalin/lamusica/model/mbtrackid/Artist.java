/*
 * Holds an artist's url, numeric id, name and appearsA value.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Artist {
    private String url;
    private long id;
    private String name;
    private String appearsA;
}
