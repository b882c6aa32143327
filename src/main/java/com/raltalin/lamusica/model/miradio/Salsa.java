/*
 * Holds the salsa share of a radio mix, with song, percent and amount.
 */
package com.raltalin.lamusica.model.miradio;

public class Salsa {
    public int song;
    public double percent;
    public int amount;
    public String genre;
}
