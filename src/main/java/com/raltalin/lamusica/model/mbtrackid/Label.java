/*
 * Holds a record label's name and numeric id.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Label {
    public String name;
    public long id;
}
