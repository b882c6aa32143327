// Stands in for Crashlytics (Fabric's crash reporter, not served): it keeps the custom keys that
// the app sets for a crash report, and reports nothing.
package com.crashlytics.android;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        if (value == null) KEYS.remove(key); else KEYS.put(key, value);
    }
}
