// Stand-in for firebase-auth (not served): nobody is signed in, unless a test signs a user in
// through signIn, the stand-in's own call.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    /** The stand-in's own sign-in, for tests: [user] is signed in until signOut. */
    fun signIn(user: FirebaseUser) {
        currentUser = user
    }

    fun signOut() {
        currentUser = null
    }

    /** No account service here: the sign-in fails. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        Tasks.forException(FirebaseException("no sign-in service"))

    /** No account service here: the sign-up fails. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        Tasks.forException(FirebaseException("no sign-in service"))

    /** No account service here: no email is sent. */
    fun sendPasswordResetEmail(email: String): Task<Void> =
        Tasks.forException(FirebaseException("no sign-in service"))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
