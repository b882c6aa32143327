/*
 * Holds one ClosedCaptionFile's type, language, text and source XML, each starting null.
 */
package com.ad.core.adFetcher.model

/**
 * A ClosedCaptionFile of MediaFiles.
 */
class ClosedCaptionFile {
    var type: String? = null
    var language: String? = null
    var value: String? = null
    var xmlString: String? = null
}
