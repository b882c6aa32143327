/*
 * Collects request-body entries: init gives a fresh builder, add chains entries and build hands
 * back the map; the static build makes a one-entry map.
 */
package com.raltalin.lamusica.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The favoriting API's key, and the key-value maps of its request bodies.
 */
public class FavApiUtil {

    public static final String API_KEY = "YOUR_FAVORITING_API_KEY";

    private final Map<String, String> mData = new HashMap<>();

    private FavApiUtil() {
    }

    public static FavApiUtil init() {
        return new FavApiUtil();
    }

    public static Map<String, String> build(String key, String value) {
        return init().add(key, value).build();
    }

    public FavApiUtil add(String key, String value) {
        mData.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        // The live map, not a copy: later add calls on the same builder also change what was
        // returned.
        return mData;
    }
}
