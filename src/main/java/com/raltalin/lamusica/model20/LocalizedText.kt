/*
 * Pairs English and Spanish variants of one text; Java-serializable.
 */
package com.raltalin.lamusica.model20

import java.io.Serializable

data class LocalizedText(
    val en: String = "",
    val es: String = ""
) : Serializable
