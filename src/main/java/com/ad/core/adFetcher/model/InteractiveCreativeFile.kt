/*
 * Holds one InteractiveCreativeFile: its type, framework, variableDuration flag, text and source
 * XML.
 */
package com.ad.core.adFetcher.model

/**
 * An InteractiveCreativeFile of MediaFiles.
 */
class InteractiveCreativeFile {
    var type: String? = null
    var apiFramework: String? = null
    var variableDuration: Boolean? = null
    var value: String? = null
    var xmlString: String? = null
}
