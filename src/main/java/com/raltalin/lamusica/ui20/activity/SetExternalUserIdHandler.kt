/*
 * OneSignal completion handler that only logs, under USER_AUTH, whether linking the profile id as
 * the external user id worked. MainActivityV2 creates one for each loaded profile.
 */
package com.raltalin.lamusica.ui20.activity

import android.util.Log
import com.onesignal.OneSignal
import org.json.JSONObject

class SetExternalUserIdHandler(val externalUserId: String) :
    OneSignal.OSExternalUserIdUpdateCompletionHandler {
    override fun onSuccess(results: JSONObject?) {
        Log.d(
            USER_AUTH,
            "OneSignal setExternalUserId ($externalUserId) onSuccess: $results"
        )
    }

    override fun onFailure(error: OneSignal.ExternalIdError?) {
        // A null error logs nothing.
        error?.let {
            Log.d(
                USER_AUTH,
                "OneSignal setExternalUserId ($externalUserId) onFailure: ${error.message}"
            )
        }
    }
}
