/*
 * Holds one title as English and Spanish strings, under keys en and es.
 */
package com.raltalin.lamusica.network20.v1.model.content

data class SearchItemTitle(val en: String,
                           val es: String)
