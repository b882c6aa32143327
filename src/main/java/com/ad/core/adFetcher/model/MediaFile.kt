/*
 * Holds one MediaFile: its delivery, type, size, codec, bitrate and framework attributes, plus its
 * text in value. type and value default to empty strings, not null.
 */
package com.ad.core.adFetcher.model

class MediaFile {
    var id: String? = null
    var delivery: String? = null
    var type: String = ""
    var width: Int? = null
    var height: Int? = null
    var codec: String? = null
    var bitrate: Int? = null
    var minBitrate: Int? = null
    var maxBitrate: Int? = null
    var scalable: Boolean? = null
    var maintainAspectRatio: Boolean? = null
    var apiFramework: String? = null
    var fileSize: Int? = null
    var mediaType: String? = null
    var value: String = ""
    var xmlString: String? = null
}
