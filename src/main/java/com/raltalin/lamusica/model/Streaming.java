/*
 * Wraps a mutable string map that starts empty; only the reference is final.
 */
package com.raltalin.lamusica.model;

import java.util.HashMap;
import java.util.Map;

public class Streaming {

    public final Map<String, String> items;

    public Streaming() {
        this.items = new HashMap<String, String>();
    }

}
