/*
 * Holds a content id, extras defaulting to Extras(), and an expandPlayer flag.
 */
package com.raltalin.lamusica.util20.deeplinking

data class DeepLink (
    val contentId :String,
    val extras: Extras = Extras(),
    val expandPlayer: Boolean
)
