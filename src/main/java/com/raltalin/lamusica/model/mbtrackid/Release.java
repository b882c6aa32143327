/*
 * Describes a release by type, format, title, version, popularity, date and image, and links it to
 * its label, artist and licensor.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Release {
    public String type;
    public Format format;
    public String url;
    public long id;
    public String title;
    public String version;
    public int popularity;
    public String releaseDate;
    public String image;
    public Label label;
    public Artist artist;
    public Licensor licensor;
}
