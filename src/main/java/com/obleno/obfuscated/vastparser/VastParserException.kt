package com.obleno.obfuscated.vastparser

/**
 * Sealed, so a Kotlin when over these subclasses is exhaustive. Both carry only a message.
 */
sealed class VastParserException(message: String) : Exception(message) {

    /**
     * An element whose value can't be read, e.g. a non-integer Expires.
     */
    class VastElementException(value: String, tag: String) :
        VastParserException("Invalid value \"$value\" for element $tag")

    /**
     * The document ended inside an element.
     */
    class VastParsingException(message: String) : VastParserException(message)
}
