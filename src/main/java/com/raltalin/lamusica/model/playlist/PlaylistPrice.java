/*
 * Price of a playlist item: numeric and preformatted value and rrp, a sale flag and the Currency.
 */
package com.raltalin.lamusica.model.playlist;

public class PlaylistPrice {

    public float value;
    public float rrp;
    public String formattedPrice;
    public String formattedRrp;
    public boolean onSale;
    public Currency currency;

}
