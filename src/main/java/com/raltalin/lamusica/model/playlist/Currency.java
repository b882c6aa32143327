/*
 * Holds a currency code, plus a value that Gson reads from the JSON key "_" into m_.
 */
package com.raltalin.lamusica.model.playlist;

import com.google.gson.annotations.SerializedName;

public class Currency {

    public String code;
    @SerializedName("_")
    public String m_;

}
