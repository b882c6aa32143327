package com.obleno.obfuscated.vastparser;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds one VAST element from the events {@link VastParser#parseElement} sends it.
 * A Java interface, so that its handlers may override getEncapsulatedValue() either as a function
 * or as the Kotlin property encapsulatedValue is read through.
 *
 * @param <T> the model object the handler fills
 */
public interface VastElementHandler<T> {

    /**
     * Called once per event of the element. route names the enclosing elements, and addTagToRoute
     * extends it for children.
     */
    void onVastParserEvent(VastParser vastParser, VastParserEvent vastParserEvent, String route)
            throws VastParserException, IOException, XmlPullParserException,
            IllegalAccessException, InstantiationException;

    /**
     * The element built, or null when the handler dropped it.
     */
    T getEncapsulatedValue();

    /**
     * The raw XML of one element: startColumn is the parser's column at the element's start tag
     * (just past its '>'), endColumn the one at its end tag. Columns are offsets in xml because
     * {@link VastParser} reads the document as one line. Null without a start column.
     */
    @Nullable
    static String obtainXmlString(String xml, @Nullable Integer startColumn, int endColumn) {
        // Null when the handler never recorded a start column.
        if (startColumn == null) {
            return null;
        }
        // Columns count from 1 and stand after the tag: the start tag's '<' is the last one before it.
        int start = xml.lastIndexOf('<', startColumn - 2);
        // Example: for "<a>x</a>" with startColumn 4 and endColumn 9, start is 0 and substring(0,
        // 8) is the whole element.
        return xml.substring(start, endColumn - 1);
    }
}
