// Stand-in for firebase-auth's token result (firebase-auth is not served): the signed-in user's
// id token.
package com.google.firebase.auth

class GetTokenResult(val token: String?)
