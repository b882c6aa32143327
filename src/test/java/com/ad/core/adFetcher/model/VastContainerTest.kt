/*
 * Checks how VastContainer's builder turns VAST XML text into its ad model, always through the
 * build helper, which hands the text and the acceptInvalidPayload switch to VastContainer.Builder
 * and returns its result, null when the payload is refused. The first test walks one full
 * document, holding an InLine ad and a Wrapper ad, through the model, including which children are
 * dropped. The second shows that a payload failing validation gives null unless invalid payloads
 * are accepted, while a non-VAST document gives null either way. The third drives the element
 * parser directly to show that a bad Expires value throws, and that the builder then yields null
 * even in accepting mode.
 */
package com.ad.core.adFetcher.model

import com.obleno.obfuscated.vastelements.VastContainerParser
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserException.VastElementException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastContainerTest {

    /**
     * acceptInvalidPayload defaults to false, so a plain call tests the strict mode; the result is
     * nullable, and the tests either assert it null or force it with !! where a parse must
     * succeed.
     */
    private fun build(xml: String, acceptInvalidPayload: Boolean = false) =
        VastContainer.Builder().vastXMLContentString(xml).acceptInvalidPayload(acceptInvalidPayload).build()

    @Test
    fun parsesInLineAndWrapperAds() {
        // trimIndent drops the leading and trailing blank lines and the shared indent, so the XML
        // declaration starts the string at column zero, as XML requires of a declaration; the CRLF
        // replacement runs after that, so it cannot disturb the indent removal.
        val vast = build(
            """
            <?xml version="1.0" encoding="UTF-8"?>
            <VAST version="4.1">
              <Ad id="inline-1">
                <InLine>
                  <AdSystem>Server</AdSystem>
                  <Impression id="imp"><![CDATA[https://t.test/imp]]></Impression>
                  <AdVerifications>
                    <Verification vendor="v.test">
                      <JavaScriptResource apiFramework="omid"><![CDATA[https://v.test/omid.js]]></JavaScriptResource>
                      <TrackingEvents><Tracking event="verificationNotExecuted">https://v.test/ne</Tracking></TrackingEvents>
                    </Verification>
                  </AdVerifications>
                  <Creatives>
                    <Creative id="c1">
                      <Linear>
                        <Duration>00:00:30.5</Duration>
                        <TrackingEvents>
                          <Tracking event="start">https://t.test/start</Tracking>
                          <Tracking event="complete">https://t.test/complete</Tracking>
                        </TrackingEvents>
                        <AdParameters>k=1</AdParameters>
                        <VideoClicks><ClickThrough>https://a.test</ClickThrough><ClickTracking>https://t.test/click</ClickTracking></VideoClicks>
                        <MediaFiles>
                          <MediaFile delivery="progressive" type="audio/mpeg">https://m.test/a.mp3</MediaFile>
                          <MediaFile delivery="progressive" type="video/mp4">https://m.test/no-size.mp4</MediaFile>
                        </MediaFiles>
                        <Icons>
                          <Icon program="AdChoices" width="20" height="20">
                            <StaticResource creativeType="image/png">https://i.test/i.png</StaticResource>
                            <IconClicks><IconClickTracking>https://i.test/t</IconClickTracking></IconClicks>
                          </Icon>
                        </Icons>
                      </Linear>
                    </Creative>
                    <Creative id="c2">
                      <CreativeExtensions>
                        <CreativeExtension type="json">{¶"k": 1¶}</CreativeExtension>
                        <CreativeExtension type="text">two</CreativeExtension>
                      </CreativeExtensions>
                      <CompanionAds>
                        <Companion width="300" height="250"><StaticResource creativeType="image/jpeg">https://c.test/b.jpg</StaticResource></Companion>
                        <Companion width="1" height="1"/>
                      </CompanionAds>
                    </Creative>
                    <Creative id="c3">
                      <NonLinearAds>
                        <NonLinear width="320" height="50"><HTMLResource><![CDATA[<b>ad</b>]]></HTMLResource></NonLinear>
                      </NonLinearAds>
                    </Creative>
                  </Creatives>
                  <Extensions>
                    <Extension type="AdServer"><AdContext>ctx</AdContext><Position>12.5</Position></Extension>
                  </Extensions>
                </InLine>
              </Ad>
              <Ad id="wrapper-1">
                <Wrapper followAdditionalWrappers="0">
                  <VASTAdTagURI><![CDATA[https://w.test/vast]]></VASTAdTagURI>
                </Wrapper>
              </Ad>
            </VAST>
            """.trimIndent().replace("¶", "\r\n") // the lines of the extension's body end in CRLF
        )!!

        // Ads come back in document order: index 0 is the InLine ad and index 1 the Wrapper ad.
        val inLine = vast.ads!![0].inlineAd!!
        // An impression's xmlString keeps the element's raw markup, its id attribute and CDATA
        // section included, not just the URL.
        assertEquals("<Impression id=\"imp\"><![CDATA[https://t.test/imp]]></Impression>", inLine.impressions[0].xmlString)
        val verification = inLine.adVerifications!![0]
        // Resource values come back as the CDATA content alone, without the CDATA wrapper.
        assertEquals("https://v.test/omid.js", verification.javaScriptResources!![0].value)
        assertEquals("verificationNotExecuted", verification.trackingEvents!![0].event)

        val linear = inLine.creatives[0].linear!!
        // Duration is turned into seconds as a Double: 0 hours, 0 minutes and 30.5 seconds give
        // 30.5, and the delta of 0.0 demands that exact value.
        assertEquals(30.5, linear.duration!!, 0.0)
        // Tracking events keep their document order, start before complete.
        assertEquals(listOf("start", "complete"), linear.trackingEvents!!.map { it.event })
        // AdParameters sits inside Linear in the XML, yet the model hands it out from the InLine
        // object.
        assertEquals("k=1", inLine.adParameters!!.value)
        assertEquals("https://a.test", linear.videoClicks!!.clickThrough!!.value)
        assertEquals("https://t.test/click", linear.videoClicks!!.clickTrackingList!![0].value)
        // The video file without a size is dropped.
        assertEquals(listOf("https://m.test/a.mp3"), linear.mediaFiles!!.mediaFileList.map { it.value })
        // The icon keeps both its StaticResource and its IconClickTracking URL.
        val icon = linear.icons!![0]
        assertEquals("https://i.test/i.png", icon.staticResources!![0].value)
        assertEquals("https://i.test/t", icon.iconClickTrackingList!![0].value)

        // A multi-line extension body is read as a one-line one is.
        val extensions = inLine.creatives[1].creativeExtensions!!
        // The body read from the XML is "{", "\"k\": 1" and "}" on CRLF-ended lines; lines()
        // splits them, trim clears any stray whitespace, and joining with spaces gives "{ \"k\": 1
        // }".
        assertEquals("{ \"k\": 1 }", extensions[0].value!!.lines().joinToString(" ") { it.trim() })
        // The second extension is a separate entry, read after the first.
        assertEquals("two", extensions[1].value)
        // The companion without a resource is dropped.
        assertEquals(listOf(300), inLine.creatives[1].companionAds!!.companionList!!.map { it.width })
        // HTMLResource content comes back as the raw markup string, not parsed as child elements.
        assertEquals("<b>ad</b>", inLine.creatives[2].nonLinearAds!!.nonLinearList!![0].htmlResources!![0])
        // The AdContext child of the AdServer extension is mapped to adContext; Position is not
        // checked here.
        assertEquals("ctx", inLine.extensions!![0].adContext)

        // The Wrapper's VASTAdTagURI is read from its CDATA section.
        val wrapper = vast.ads!![1].wrapper!!
        assertEquals("https://w.test/vast", wrapper.vastAdTagUri)
        // A followAdditionalWrappers attribute of "0" is read as false.
        assertFalse(wrapper.followAdditionalWrappers)
    }

    @Test
    fun invalidPayloadIsRefusedUnlessAccepted() {
        // An InLine without Impression is invalid.
        val noImpression = "<VAST version=\"4.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>" +
            "<MediaFile delivery=\"progressive\" type=\"audio/mpeg\">https://m.test/a.mp3</MediaFile>" +
            "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
        // In strict mode, the InLine with no Impression makes the whole build return null.
        assertNull(build(noImpression))
        // With acceptInvalidPayload the same text gives a container whose first ad still has its
        // InLine part.
        assertNotNull(build(noImpression, acceptInvalidPayload = true)!!.ads!![0].inlineAd)
        // A document that is not VAST is refused even then.
        assertNull(build("<html><body/></html>", acceptInvalidPayload = true))
    }

    @Test
    fun malformedExpiresRaisesVastElementException() {
        // The Expires value "3d" is not a plain number of the kind the element parser accepts.
        val xml = "<VAST version=\"4.0\"><Ad><InLine><Expires>3d</Expires></InLine></Ad></VAST>"
        val vastParser = VastParser(xml, true)
        // nextTag moves the pull parser onto the VAST start tag, so parseElement begins at the
        // root element.
        vastParser.parser.nextTag()
        // The VastElementException escapes parseElement directly rather than being swallowed
        // there.
        assertThrows(VastElementException::class.java) {
            vastParser.parseElement(VastContainerParser::class.java, "")
        }
        // The builder turns the same failure into null even when invalid payloads are accepted, so
        // that switch does not cover this parse error.
        assertNull(build(xml, acceptInvalidPayload = true))
    }
}
