/*
 * Links one Formats group to the PackagePrice that goes with it.
 */
package com.raltalin.lamusica.model.playlist;

public class Package {

    public Formats formats;
    public PackagePrice packagePrice;

}
