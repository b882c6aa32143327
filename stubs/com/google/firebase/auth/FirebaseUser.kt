// Stand-in for firebase-auth's user (firebase-auth is not served): a user that a test signed in
// through FirebaseAuth.signIn, with the id token it was given.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class FirebaseUser(private val idToken: String?) {

    /** The profile a test's user carries: none unless a subclass gives it. */
    open val displayName: String? = null
    open val email: String? = null
    open val phoneNumber: String? = null
    open val photoUrl: Uri? = null

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}
