/*
 * Saves the app configuration as one JSON string in a private preferences file and reads it back.
 * setLocalAppConfig serializes it with Gson and writes it in the background through apply().
 * getLocalAppConfig parses the stored string again.
 */
package com.raltalin.lamusica.network20.v1.local_repository

import android.content.Context

import com.google.gson.Gson
import com.raltalin.lamusica.network20.v1.model.LamusicaAppConfigResponse

class LMSharedPreferenceRepository(val context: Context) {

    companion object {
        const val LM_LOCAL_APP_CONFIG = "pref.appConfig"
    }

    val lmSharedPref
            = context.getSharedPreferences("com.raltalin.lamusica.preference", Context.MODE_PRIVATE)

    fun setLocalAppConfig(config: LamusicaAppConfigResponse) {
        val jsonResponse = Gson().toJson(config)
        lmSharedPref.edit().putString(LM_LOCAL_APP_CONFIG, jsonResponse).apply()
    }

    fun getLocalAppConfig(): LamusicaAppConfigResponse {

        // The empty default stands for nothing saved yet, so the result is a freshly constructed
        // config rather than a parse of an empty string.
        val localAppConfig = lmSharedPref.getString(LM_LOCAL_APP_CONFIG, "")!!
        return if (localAppConfig.isEmpty()) {
            LamusicaAppConfigResponse()
        } else {
            Gson().fromJson(localAppConfig, LamusicaAppConfigResponse::class.java)
        }
    }


}
