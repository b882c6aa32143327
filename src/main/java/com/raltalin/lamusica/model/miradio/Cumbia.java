/*
 * Holds the cumbia share of a radio mix, in the same shape as the other genres.
 */
package com.raltalin.lamusica.model.miradio;

public class Cumbia {
    public int song;
    public double percent;
    public int amount;
    public String genre;
}
