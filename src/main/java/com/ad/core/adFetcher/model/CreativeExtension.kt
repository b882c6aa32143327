package com.ad.core.adFetcher.model

/**
 * A CreativeExtension of a Creative; its type is kept apart.
 */
class CreativeExtension {
    var type: String? = null
    /**
     * Every attribute but type, by name.
     */
    val attributes: MutableMap<String, String> = mutableMapOf()
    var value: String? = null
    var xmlString: String? = null
}
