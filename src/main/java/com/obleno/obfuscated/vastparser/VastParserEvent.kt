package com.obleno.obfuscated.vastparser

/**
 * What [VastParser.parseElement] reports to a [VastElementHandler]: its own start tag, text, a
 * start tag inside the element, and an end tag (its own last).
 */
enum class VastParserEvent {
    /**
     * Sent once, while the parser stands on the element's own start tag.
     */
    START_TAG_EVENT,
    TEXT_TAG_EVENT,
    /**
     * A start tag nested in the element, possibly one the handler parses itself.
     */
    NEXT_TAG_EVENT,
    END_TAG_EVENT
}
