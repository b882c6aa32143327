// Stand-in for firebase-auth's sign-in result (firebase-auth is not served): the stand-in's
// sign-in and sign-up fail, so none is ever made.
package com.google.firebase.auth

interface AuthResult
