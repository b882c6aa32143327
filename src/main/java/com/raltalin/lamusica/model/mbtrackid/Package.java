/*
 * A package with its format and price, which may nest further packages.
 */
package com.raltalin.lamusica.model.mbtrackid;

import java.util.List;

public class Package {
    public long id;
    public String description;
    public List<Package> packages;
    public Format format;
    public Price price;
}
