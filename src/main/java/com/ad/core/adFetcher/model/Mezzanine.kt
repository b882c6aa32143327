/*
 * Holds one Mezzanine file's delivery, type, size, codec and file size attributes, its text and
 * its source XML.
 */
package com.ad.core.adFetcher.model

class Mezzanine {
    var id: String? = null
    var delivery: String? = null
    var type: String? = null
    var width: Int? = null
    var height: Int? = null
    var codec: String? = null
    var fileSize: Int? = null
    var mediaType: String? = null
    var value: String? = null
    var xmlString: String? = null
}
