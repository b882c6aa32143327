/*
 * Builds a fresh AppConfig from the remote config, stores it on the application object, and then
 * hands that same object to the listener. All of this runs synchronously on the calling thread.
 * The remote config instance on MainActivity's shared static field is created first if it is still
 * missing.
 */
package com.raltalin.lamusica.loader;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.AppConfig;
import com.raltalin.lamusica.ui.activity.MainActivity;

/**
 * Reads the app config from the remote config into the application, then tells the listener.
 */
public class AppConfigLoader {

    public interface AppConfigListener {
        void onAppConfigLoaded(AppConfig config);
    }

    public static void fetch(Activity activity, AppConfigListener listener) {
        if (MainActivity.mFirebaseRemoteConfig == null)
            MainActivity.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        AppConfig config = new AppConfig();
        try {
            // A value that fails to parse as a number is only logged. The config is still stored
            // and passed on, holding whatever setValues had set before it threw.
            config.setValues();
        } catch (NumberFormatException e) {
            Log.e(AppConfigLoader.class.getSimpleName(), "Config value is no number: " + e.getMessage());
        }
        LaMusicaApplication.get().setAppConfig(config);
        // The listener runs after the config is stored, so it already sees the new config on the
        // application object.
        listener.onAppConfigLoaded(config);
    }
}
