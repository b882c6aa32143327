/*
 * Builds the ViewModel factory for MainActivityViewModel and gives it a LaMusicaServiceConnection
 * obtained for the LaMusicaService component.
 */
package com.raltalin.lamusica.util20

import android.content.ComponentName
import android.content.Context
import com.raltalin.lamusica.service20.LaMusicaService
import com.raltalin.lamusica.service20.LaMusicaServiceConnection
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel

/**
 * Static methods used to inject classes needed for various Activities and Fragments.
 */
object InjectorUtils {

    /**
     * Identifies the service by a ComponentName made from the given context and the service class.
     */
    private fun provideMusicServiceConnection(context: Context): LaMusicaServiceConnection {
        return LaMusicaServiceConnection.getInstance(
            context,
            ComponentName(context, LaMusicaService::class.java)
        )
    }

    fun provideMainActivityViewModel(context: Context): MainActivityViewModel.Factory {
        // Converting to the application context first means the activity or fragment context a
        // caller passes is never handed to LaMusicaServiceConnection.
        val applicationContext = context.getApplicationContext()
        val musicServiceConnection = provideMusicServiceConnection(applicationContext)
        return MainActivityViewModel.Factory(musicServiceConnection)
    }
}
