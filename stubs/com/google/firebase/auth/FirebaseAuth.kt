// Stand-in for firebase-auth (not served): nobody is signed in, unless a test signs a user in
// through signIn, the stand-in's own call.
package com.google.firebase.auth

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

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
