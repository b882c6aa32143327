/*
 * Runs one Robolectric test that feeds a VAST 3.0 document with a single inline ad to the parser
 * and checks what its callback receives.
 */
package com.raltalin.lamusica.util20.ads

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The VAST parser of the audio ads that the playback service plays between tracks. */
@RunWith(RobolectricTestRunner::class)
class OblenoVastParserTest {

    @Test
    fun readsAnInlineAdWithImpressionsWithAndWithoutAttributes() {
        // Set only by the callback, and read right after decodeVastXML returns, so the test relies
        // on the callback having run by then.
        var ads: List<InlineAd>? = null
        OblenoVastParser { ads = it }.decodeVastXML(
            """
            <VAST version="3.0"><Ad id="1"><InLine>
              <Impression id="a"><![CDATA[https://t.test/a]]></Impression>
              <Impression><![CDATA[https://t.test/b]]></Impression>
              <Creatives><Creative><Linear><MediaFiles>
                <MediaFile type="audio/mpeg">https://m.test/a.mp3</MediaFile>
              </MediaFiles></Linear></Creative></Creatives>
            </InLine></Ad></VAST>
            """.trimIndent()
        )
        // Impressions with and without an id both count, keeping CDATA text in document order.
        assertEquals(listOf("https://t.test/a", "https://t.test/b"), ads!!.single().impressionEvent!!.map { it.content })
        assertEquals("https://m.test/a.mp3", ads!!.single().linearAd!!.content)
    }
}
