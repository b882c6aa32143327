/*
 * Holds a price both as numbers (rrp, value, braratraPrice) and as preformatted strings, with the
 * currency given as an object and as a code.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Price {
    public String formattedRrp;
    public Currency currency;
    public double rrp;
    public double value;
    public String currencyCode;
    public String formattedPrice;
    public double braratraPrice;
    public double recommendedRetailPrice;
    public String onSale;
}
