/*
 * Parses an incoming deep-link string into a DeepLink, saves it as JSON under the "deep_linking"
 * preference key, and lets later code read it back until clear() removes it. registerLink is the
 * only writer. The readers (getDeepLink, isDj, existDeepLink, getType, splitDjValues) each re-read
 * and re-parse the stored JSON on every call rather than caching it. A stored link stays in place
 * until clear() is called, so each reader sees the last link registered.
 */
package com.raltalin.lamusica.util.deeplinking;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raltalin.lamusica.util.PreferencesUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeepLinkingUtil {

    public static final String DL_MOOD_ACTIVITY = "moodActivityStation";
    public static final String DL_GENRE = "genreStation";
    public static final String DL_DJ = "djPlaylist";
    public static final String DL_BRAND = "simulcastStation";
    public static final String DL_CREATED_STATION = "createdStation";
    public static final String DL_VIDEO = "videoId";
    public static final String NONE = "none";
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeepLinkingType {
    }

    public static int INVALID = -1;

    /**
     * An empty or null link stores nothing and leaves any earlier stored link in place. A link
     * whose type matches none of the constants is still stored, with type null, action 0 and
     * requiresLogin true.
     */
    public static void registerLink(String link) {
        if(!TextUtils.isEmpty(link)) {
            DeepLink deepLink = new DeepLink();
            // drop the trailing timestamp parameter
            if (link.contains("&t=")) {
                link = link.substring(0, link.lastIndexOf("&t="));
            }
            // The type text is everything after the last '?' (the whole link when there is no
            // '?'), value included. For "x?djPlaylist=uid=12345&plid=abcd", type is
            // "djPlaylist=uid=12345&plid=abcd" and value, taken after the first '=' of the whole
            // link, is "uid=12345&plid=abcd".
            String type = link.substring(link.lastIndexOf("?") + 1);
            deepLink.value = link.substring(link.indexOf("=") + 1);
            deepLink.requiresLogin = true;
            // The checks use contains() on text that also holds the value, so the first branch
            // whose name appears anywhere wins.
            if (type.contains(DL_BRAND)) {
                deepLink.type = DL_BRAND;
                deepLink.action = 4;
            } else if (type.contains(DL_MOOD_ACTIVITY)) {
                deepLink.type = DL_MOOD_ACTIVITY;
                deepLink.action = 1;
            } else if (type.contains(DL_GENRE)) {
                deepLink.type = DL_GENRE;
                deepLink.action = 0;
            } else if (type.contains(DL_CREATED_STATION)) {
                deepLink.type = DL_CREATED_STATION;
                deepLink.action = 8;
            } else if (type.contains(DL_DJ)) {
                deepLink.type = DL_DJ;
                deepLink.action = 2;
            } else if (type.contains(DL_VIDEO)) {
                // A video link keeps the default action 0.
                deepLink.type = DL_VIDEO;
                deepLink.requiresLogin = false;
            }
            PreferencesUtil.setStringPreference("deep_linking", new Gson().toJson(deepLink));
        }
    }

    /**
     * Returns false when no link is stored or its type is empty.
     */
    public static boolean isDj() {
        boolean dj = false;
        DeepLink deepLink = getDeepLink();

        if(deepLink != null && !TextUtils.isEmpty(deepLink.type)){
            dj = deepLink.type.equals(DL_DJ);
        }

        return dj;
    }

    /**
     * After this, getDeepLink returns null and existDeepLink returns false.
     */
    public static void clear() {
        PreferencesUtil.removeKey("deep_linking");
    }

    public static boolean existDeepLink() {
        return getDeepLink() != null;
    }

    /**
     * Returns null when the key is missing or holds an empty string.
     */
    public static DeepLink getDeepLink() {
        String dlString = PreferencesUtil.getStringPreference("deep_linking", null);

        DeepLink deepLink = null;
        if(!TextUtils.isEmpty(dlString)) {
            deepLink = new Gson().fromJson(dlString, DeepLink.class);
        }

        return deepLink;
    }

    /**
     * Returns NONE when no link is stored or its value is empty. Otherwise it returns the stored
     * type, which is null for a link that matched no known type.
     */
    public static @DeepLinkingType String getType() {
        @DeepLinkingType String type = NONE;
        DeepLink deepLink = getDeepLink();
        if(deepLink != null && !TextUtils.isEmpty(deepLink.value)){
            type = deepLink.type;
        }
        return type;
    }

    /**
     * Returns null unless a DJ link with a non-empty value is stored. For "uid=12345&plid=abcd"
     * the result is {"12345", "abcd"}. If the split gives any count other than two, the raw parts
     * are returned unchanged.
     */
    public static String[] splitDjValues() {
        String[] values = null;
        DeepLink deepLink = getDeepLink();

        if(deepLink != null && !TextUtils.isEmpty(deepLink.value) && DL_DJ.equals(deepLink.type)) { //uid=12345&plid=abcd
            values = deepLink.value.split("&");

            if (values.length == 2) {
                values[0] = values[0].substring(values[0].lastIndexOf("=") + 1);
                values[1] = values[1].substring(values[1].lastIndexOf("=") + 1);
            }
        }

        return values;
    }
}
