// Stand-in for firebase-auth's user (firebase-auth is not served): an account of the FirebaseAuth
// stand-in. Its id token is an unsigned JWT ("alg": "none") whose payload names the user's uid
// ("user_id") and email; the backend stand-in reads the user from it.
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseUser(val uid: String, val email: String?) {

    val displayName: String? = null
    val phoneNumber: String? = null
    val photoUrl: Uri? = null

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val header = Base64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray(), flags)
        val payload = JSONObject().put("user_id", uid).put("email", email).toString()
        return Tasks.forResult(GetTokenResult("$header.${Base64.encodeToString(payload.toByteArray(), flags)}."))
    }
}
