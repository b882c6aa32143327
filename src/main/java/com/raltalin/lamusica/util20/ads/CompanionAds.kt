/*
 * Holds companion html content and its tracking event strings.
 */
package com.raltalin.lamusica.util20.ads

class CompanionAds (
    val html: String = "",
    val trackingEvents : ArrayList<String> = arrayListOf())
