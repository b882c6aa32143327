/*
 * Holds the URL of one playable stream in a single public field.
 */
package com.raltalin.lamusica.model.stream;

public class Stream {

    public String streamUrl;

}
