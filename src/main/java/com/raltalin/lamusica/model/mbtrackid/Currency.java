/*
 * Holds a currency code plus the value Gson reads from the JSON key "_".
 */
package com.raltalin.lamusica.model.mbtrackid;

import com.google.gson.annotations.SerializedName;

public class Currency {
    public String code;
    @SerializedName("_")
    public String m_;
}
