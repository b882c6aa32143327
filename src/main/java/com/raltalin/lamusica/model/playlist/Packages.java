/*
 * Holds a release date and a package list; package is a Java keyword, so the annotation maps that
 * JSON key to mPackage.
 */
package com.raltalin.lamusica.model.playlist;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Packages {

    public Date releaseDate;
    @SerializedName("package")
    public List<Package> mPackage;

}
