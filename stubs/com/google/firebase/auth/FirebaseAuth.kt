// Stand-in for firebase-auth (not served): the accounts live in this process's memory. Sign-up
// makes an account (email, password, a uid made for it) and signs it in; sign-in needs that email
// and password; a password reset needs a known email. Nothing is sent anywhere.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = HashMap<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    fun signOut() {
        currentUser = null
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email.lowercase()]
            ?: return Tasks.forException(FirebaseAuthInvalidUserException("There is no user record for this email."))
        if (account.password != password) return Tasks.forException(FirebaseAuthInvalidCredentialsException("The password is invalid."))
        currentUser = account.user
        return Tasks.forResult(AuthResult(account.user))
    }

    /**
     * Any password and email text is accepted here; Firebase rejects passwords under six
     * characters and malformed emails.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (accounts.containsKey(email.lowercase())) {
            return Tasks.forException(FirebaseAuthUserCollisionException("The email address is already in use by another account."))
        }
        val user = FirebaseUser("uid-${accounts.size + 1}", email)
        accounts[email.lowercase()] = Account(user, password)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (accounts.containsKey(email.lowercase())) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthInvalidUserException("There is no user record for this email."))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
