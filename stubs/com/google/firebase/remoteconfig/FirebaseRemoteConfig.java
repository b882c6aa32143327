package com.google.firebase.remoteconfig;

/**
 * Stands in for Firebase Remote Config (firebase-config is not served). No remote values are
 * fetched and the code sets no defaults, so every key has Remote Config's value for a key without
 * one: "".
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public String getString(String key) {
        return "";
    }
}
