/*
 * A slug and label pair that describes a playlist's type.
 */
package com.raltalin.lamusica.model.playlist;

public class Type {

    public String slug;
    public String label;

}
