package com.raltalin.lamusica.network20.v1.api

// @Headers annotation can be used to set a static header
object LamusicaHeaders {
    const val CONTENT_TYPE_JSON =
        "Content-Type:application/json"
}
