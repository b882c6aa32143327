// Stand-in for firebase-auth's sign-in result (firebase-auth is not served): the signed-in user.
package com.google.firebase.auth

class AuthResult(val user: FirebaseUser?)
