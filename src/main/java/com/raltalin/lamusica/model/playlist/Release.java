package com.raltalin.lamusica.model.playlist;

import java.util.Date;

public class Release {

    public int id;
    public String type;
    public String title;
    public Artist artist;
    public String image;
    public String version;
    public Date releaseDate;
    public String url;
    public String barcode;

    // Replaces the size suffix after the last underscore with the 100px variant.
    public String getImageUrl() {
        // Throws if image is null or has no underscore, since lastIndexOf gives -1; "a_200.jpg"
        // becomes "a_100.jpg".
        String newImageUrl = image.substring(0, image.lastIndexOf("_"));
        return newImageUrl + "_100.jpg";
    }

}
