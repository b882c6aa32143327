/*
 * Extends ContentBase with a single nullable parent string, defaulting to null.
 */
package com.raltalin.lamusica.model20

data class SearchedContent(
    val parent: String? = null,
) : ContentBase()
