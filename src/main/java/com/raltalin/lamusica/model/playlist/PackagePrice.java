/*
 * Price data for a package: a currency code and two float amounts.
 */
package com.raltalin.lamusica.model.playlist;

public class PackagePrice {

    public String currencyCode;
    public float braratraPrice;
    public float recommendedRetailPrice;

}
