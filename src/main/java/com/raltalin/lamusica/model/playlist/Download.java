/*
 * Pairs a release date with the Packages that hold formats and prices.
 */
package com.raltalin.lamusica.model.playlist;

import java.util.Date;

public class Download {

    public Date releaseDate;
    public Packages packages;

}
