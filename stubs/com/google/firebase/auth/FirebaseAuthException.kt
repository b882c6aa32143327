// Stand-in for firebase-auth's failure types (firebase-auth is not served): what FirebaseAuth's
// tasks fail with, so that a caller can tell an unknown email, a wrong password and a taken email apart.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(message: String) : FirebaseException(message)

class FirebaseAuthInvalidUserException(message: String) : FirebaseAuthException(message)

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message)

class FirebaseAuthUserCollisionException(message: String) : FirebaseAuthException(message)
