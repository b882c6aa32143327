/*
 * Base type that requires a title and an id from each Mi Station entry.
 */
package com.raltalin.lamusica.model;

public abstract class MiStationBase {

    public abstract String getTitle();

    public abstract String getId();

}
