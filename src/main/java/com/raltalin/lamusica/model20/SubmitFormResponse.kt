/*
 * Holds a single success flag that has no default value.
 */
package com.raltalin.lamusica.model20

data class SubmitFormResponse(val success: Boolean) {

}
