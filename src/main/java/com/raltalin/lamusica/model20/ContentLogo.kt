/*
 * Wraps a single logo url that stays empty when none is given.
 */
package com.raltalin.lamusica.model20

data class ContentLogo(val url: String = "")
