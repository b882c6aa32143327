package com.raltalin.lamusica.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Builds the JSON bodies of the Retrofit 1 requests: one key and value, or several appended.
 */
public class FavUtil {

    private final JSONObject mJson = new JSONObject();

    private FavUtil() {
    }

    public static TypedInput build(String key, String value) {
        return add(key, value, false).build();
    }

    /**
     * Starts a body with one value; as a list, the value goes into a JSON array.
     */
    public static FavUtil add(String key, String value, boolean asList) {
        FavUtil body = new FavUtil();
        try {
            // put throws only for a null key. The exception is swallowed, so the body is then
            // built without that entry.
            body.mJson.put(key, asList ? new JSONArray().put(value) : value);
        } catch (JSONException ignored) {
        }
        return body;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public FavUtil append(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public TypedInput build() {
        // On Android the default charset of getBytes() is UTF-8, which matches the declared type.
        // The body is a snapshot of the JSON at this call.
        return new TypedByteArray("application/json; charset=UTF-8", mJson.toString().getBytes());
    }
}
