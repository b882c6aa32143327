/*
 * Collects the children of a VAST MediaFiles element into a MediaFiles model. Each MediaFile,
 * ClosedCaptionFile, Mezzanine and InteractiveCreativeFile is delegated to its own parser on
 * NEXT_TAG events. A depth counter tracks ClosedCaptionFiles wrappers, so only caption files
 * directly inside one wrapper are parsed. At the MediaFiles end tag the element is marked invalid
 * if no media file was added, and getEncapsulatedValue then returns null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.MediaFiles
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class MediaFilesParser : VastElementHandler<MediaFiles> {

    companion object {
        const val TAG_MEDIA_FILES = "MediaFiles"
        const val TAG_CLOSED_CAPTION_FILES = "ClosedCaptionFiles"
    }

    var startColumn: Int? = null
    /**
     * Incremented when a ClosedCaptionFiles child event arrives and decremented on its end tag; a
     * value of 1 means exactly one wrapper is open.
     */
    private var closedCaptionDepth = 0
    private val mediaFiles = MediaFiles()
    var valid = true

    override fun getEncapsulatedValue(): MediaFiles? = if (valid) mediaFiles else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val xmlPullParser = vastParser.getParser()

        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {

                startColumn = xmlPullParser.columnNumber
            }
            VastParserEvent.END_TAG_EVENT -> {

                when (xmlPullParser.name ?: return) {
                    TAG_MEDIA_FILES -> {

                        // A MediaFile whose parser yielded null is skipped, so a MediaFiles block
                        // holding only such entries also ends up invalid.
                        if (mediaFiles.mediaFileList.count() == 0) {

                            valid = false
                        }

                        mediaFiles.xmlString =
                            VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, xmlPullParser.columnNumber)
                    }
                    TAG_CLOSED_CAPTION_FILES -> {

                        closedCaptionDepth--
                    }
                    else -> return
                }
            }
            VastParserEvent.NEXT_TAG_EVENT -> {

                // Children see MediaFiles appended to the route, and caption files additionally
                // get ClosedCaptionFiles.
                val nextRoute =

                    VastParser.addTagToRoute(route, TAG_MEDIA_FILES)

                when (xmlPullParser.name ?: return) {
                    "MediaFile" -> {

                        val mediaFile =

                            vastParser.parseElement(MediaFileParser::class.java, nextRoute).encapsulatedValue ?: return

                        mediaFiles.mediaFileList.add(mediaFile)
                    }
                    TAG_CLOSED_CAPTION_FILES -> {

                        closedCaptionDepth++

                        if (mediaFiles.closedCaptionFileList == null) {

                            // The wrapper creates the caption list, so a wrapper that holds no
                            // usable caption files still leaves an empty, non-null list.
                            mediaFiles.closedCaptionFileList = mutableListOf()
                        }
                    }
                    "ClosedCaptionFile" -> {

                        // Caption files outside a wrapper (depth 0) or inside a nested wrapper
                        // (depth 2) are not parsed at all.
                        if (closedCaptionDepth == 1) {

                            val closedCaptionFileList =

                                vastParser.parseElement(ClosedCaptionFileParser::class.java, VastParser.addTagToRoute(nextRoute,
                                    TAG_CLOSED_CAPTION_FILES)).encapsulatedValue ?: return

                            mediaFiles.closedCaptionFileList?.add(closedCaptionFileList)
                        }
                    }
                    MezzanineParser.TAG_MEZZANINE -> {

                        val mezzanine =

                            vastParser.parseElement(MezzanineParser::class.java, nextRoute).encapsulatedValue ?: return

                        // The Mezzanine and InteractiveCreativeFile lists are created lazily on
                        // the first parsed value. If no entries parse, this method never creates
                        // them.
                        if (mediaFiles.mezzanineList == null) {

                            mediaFiles.mezzanineList = mutableListOf()
                        }

                        mediaFiles.mezzanineList?.add(mezzanine)
                    }
                    "InteractiveCreativeFile" -> {

                        val interactiveCreativeFile =

                            vastParser.parseElement(InteractiveCreativeFileParser::class.java, nextRoute).encapsulatedValue ?: return

                        if (mediaFiles.interactiveCreativeFileList == null) {

                            mediaFiles.interactiveCreativeFileList = mutableListOf()
                        }

                        mediaFiles.interactiveCreativeFileList?.add(interactiveCreativeFile)
                    }
                    else -> return
                }
            }
            else -> return
        }
    }
}
