/*
 * Callback for username validation results, delivered as a raw JSONArray, with an empty default.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import org.json.JSONArray

interface UsernameValidation {
    fun onComplete(validations: JSONArray) {}
}
