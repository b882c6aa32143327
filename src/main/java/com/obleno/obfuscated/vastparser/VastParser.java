package com.obleno.obfuscated.vastparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Walks a VAST document with an XmlPullParser and hands each element's events to its
 * {@link VastElementHandler}.
 */
public class VastParser {

    private final XmlPullParser parser;
    private final String xmlString;
    /**
     * This class only keeps the flag; handlers read it through getAcceptInvalidPayload().
     */
    private final boolean acceptInvalidPayload;

    public VastParser(String xmlString, boolean acceptInvalidPayload) throws XmlPullParserException {
        // The parser counts columns within a line: with its line breaks made spaces the document
        // is one line, so the columns handlers keep are offsets in xmlString.
        this.xmlString = xmlString.replace('\n', ' ');
        this.acceptInvalidPayload = acceptInvalidPayload;
        parser = Xml.newPullParser();
        parser.setInput(new StringReader(this.xmlString));
    }

    public XmlPullParser getParser() {
        return parser;
    }

    public String getXmlString() {
        return xmlString;
    }

    public boolean getAcceptInvalidPayload() {
        return acceptInvalidPayload;
    }

    /**
     * Example: "VAST/Ad" and "InLine" give "VAST/Ad/InLine".
     */
    public static String addTagToRoute(String route, String tag) {
        return route + "/" + tag;
    }

    /**
     * Parses the element whose start tag is the current event with a new handler of handlerClass,
     * up to and including its end tag. Start tags inside the element that the handler leaves
     * alone are walked into, so their text and end tags reach the same handler.
     */
    public <T extends VastElementHandler<?>> T parseElement(Class<T> handlerClass, String route)
            throws VastParserException, IOException, XmlPullParserException,
            IllegalAccessException, InstantiationException {
        // Needs an accessible no-argument constructor; otherwise this throws
        // IllegalAccessException or InstantiationException.
        T handler = handlerClass.newInstance();
        // Depth of the element's own start tag. XmlPullParser reports the same depth at its end
        // tag, and that is what ends the loop.
        int depth = parser.getDepth();
        handler.onVastParserEvent(this, VastParserEvent.START_TAG_EVENT, route);
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    // The handler may parse the child itself with parseElement or
                    // parseStringElement, which consumes the child up to its end tag. If it
                    // doesn't, the loop walks into the child.
                    handler.onVastParserEvent(this, VastParserEvent.NEXT_TAG_EVENT, route);
                    break;
                case XmlPullParser.TEXT:
                    handler.onVastParserEvent(this, VastParserEvent.TEXT_TAG_EVENT, route);
                    break;
                case XmlPullParser.END_TAG:
                    handler.onVastParserEvent(this, VastParserEvent.END_TAG_EVENT, route);
                    // A nested end tag is deeper, so it reaches the handler without ending this
                    // element.
                    if (parser.getDepth() == depth) {
                        return handler;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // The document ended before this element's end tag, as with a truncated
                    // payload.
                    throw new VastParserException.VastParsingException(
                            "Document ended inside " + route + "/" + handlerClass.getSimpleName());
                default:
                    break;
            }
        }
    }

    /**
     * Reads the current element up to its end tag and returns its trimmed text, or null when it
     * has none.
     */
    @Nullable
    public String parseStringElement() throws IOException, XmlPullParserException {
        String text = null;
        int depth = parser.getDepth();
        // next() reports CDATA as TEXT, so CDATA content is read as well. Every text event
        // overwrites text, so with nested elements the last one wins. Whitespace-only text gives
        // an empty string, not null.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text = parser.getText().trim();
            }
        }
        return text;
    }
}
