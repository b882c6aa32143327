/*
 * Holds a release date and a package; the field is renamed because package is a Java keyword.
 */
package com.raltalin.lamusica.model.mbtrackid;

import com.google.gson.annotations.SerializedName;

public class Download {
    public String releaseDate;
    @SerializedName("package")
    public Package mPackage;
}
