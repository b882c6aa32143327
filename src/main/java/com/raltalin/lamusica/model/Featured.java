/*
 * Station item that can report whether it is featured.
 */
package com.raltalin.lamusica.model;

public interface Featured extends BaseStationItem{
    boolean isFeatured();
}
