package com.raltalin.lamusica.ui.activity;

import android.support.v7.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The older version's main screen. So far only its remote config, which the app config reads.
 */
public class MainActivity extends AppCompatActivity {

    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
}
