/*
 * Holds one genre's share of a radio mix: song, percent and amount.
 */
package com.raltalin.lamusica.model.miradio;

public class Bachata {
    public int song;
    public double percent;
    public int amount;
    public String genre;
}
