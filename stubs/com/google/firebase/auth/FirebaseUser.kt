// Stand-in for firebase-auth's user (firebase-auth is not served): a user that a test signed in
// through FirebaseAuth.signIn, with the id token it was given.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class FirebaseUser(private val idToken: String?) {

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}
