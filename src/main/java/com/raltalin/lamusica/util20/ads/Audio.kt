/*
 * Plain holder pairing a media url with its tracking event strings.
 */
package com.raltalin.lamusica.util20.ads

class Audio (
    val url: String = "",
    val trackingEvents: ArrayList<String> = arrayListOf())
