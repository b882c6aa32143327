/*
 * Holds header strings in Retrofit's Name:value form as compile-time constants, so that @Headers
 * annotations can use them.
 */
package com.raltalin.lamusica.network20.v2.api

object LamusicaHeaders {
    const val ACCEPT = "Accept:application/json, text/plain, */*"
    const val CONTENT_TYPE_JSON = "Content-Type:application/json"
}
