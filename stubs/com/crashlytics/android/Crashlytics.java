// Stands in for Crashlytics (Fabric's crash reporter, not served): it reports nothing, so the
// custom keys that the app sets for a crash report go nowhere.
package com.crashlytics.android;

public class Crashlytics {
    public static void setString(String key, String value) {
    }
}
