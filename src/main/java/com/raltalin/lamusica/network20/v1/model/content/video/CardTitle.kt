/*
 * Holds a card title as two plain strings, en and es.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class CardTitle (val en: String, val es: String)
