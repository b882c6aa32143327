/*
 * Holds a licensor's name and numeric id.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Licensor {
    public String name;
    public long id;
}
