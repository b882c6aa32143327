/*
 * Reads one MediaFile element into a MediaFile model: the start event copies delivery, type,
 * sizes, codec, id, bitrates, flags, file size and media type from attributes, and the text event
 * stores the trimmed element text as value. At the closing MediaFile tag on an InLine route it
 * checks that delivery, type and text are present and, for types not containing "audio", that
 * width and height were given and are non-zero. Failing any check makes getEncapsulatedValue
 * return null. The raw delivery, type, width and height strings are kept in fields because the end
 * check must know whether each attribute existed, not only what the model holds.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class MediaFileParser : VastElementHandler<MediaFile> {

    companion object {
        const val TAG_MEDIA_FILE = "MediaFile"

        const val ATTRIBUTE_MEDIA_FILE_DELIVERY = "delivery"
        const val ATTRIBUTE_MEDIA_FILE_TYPE = "type"
        const val ATTRIBUTE_MEDIA_FILE_WIDTH = "width"
        const val ATTRIBUTE_MEDIA_FILE_HEIGHT = "height"
        const val ATTRIBUTE_MEDIA_FILE_CODEC = "codec"
        const val ATTRIBUTE_MEDIA_FILE_ID = "id"
        const val ATTRIBUTE_MEDIA_FILE_BITRATE = "bitrate"
        const val ATTRIBUTE_MEDIA_FILE_MIN_BITRATE = "minBitrate"
        const val ATTRIBUTE_MEDIA_FILE_MAX_BITRATE = "maxBitrate"
        const val ATTRIBUTE_MEDIA_FILE_SCALABLE = "scalable"
        const val ATTRIBUTE_MEDIA_FILE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
        const val ATTRIBUTE_MEDIA_FILE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_MEDIA_FILE_FILE_SIZE = "fileSize"
        const val ATTRIBUTE_MEDIA_FILE_MEDIA_TYPE = "mediaType"
    }

    /**
     * Opening column, paired with the closing column to fill xmlString.
     */
    private var startColumn: Int? = null
    /**
     * Raw attribute values, null when the attribute is absent, read again by the InLine checks at
     * the closing tag.
     */
    private var delivery: String? = null
    private var type: String? = null
    private var widthText: String? = null
    private var heightText: String? = null
    val mediaFile = MediaFile()
    private var valid = true

    override fun getEncapsulatedValue(): MediaFile? = if (valid) mediaFile else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser

        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                delivery = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_DELIVERY)
                // The model field is written only when the attribute is present, so otherwise it
                // keeps its own default.
                delivery?.let { mediaFile.delivery = it }
                type = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_TYPE)
                type?.let { mediaFile.type = it }
                widthText = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_WIDTH)
                widthText?.let {
                    // A width that is present but not numeric, such as "auto", is stored as 0,
                    // which the InLine check then rejects for non-audio files.
                    mediaFile.width = it.toIntOrNull() ?: 0
                }
                heightText = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_HEIGHT)
                heightText?.let {
                    mediaFile.height = it.toIntOrNull() ?: 0
                }
                mediaFile.codec = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_CODEC)
                mediaFile.id = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_ID)

                // Bitrates follow the same rule as file size: an absent attribute leaves the model
                // untouched, an unparsable one becomes 0.
                parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_BITRATE)?.let {
                    mediaFile.bitrate = it.toIntOrNull() ?: 0
                }
                parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MIN_BITRATE)?.let {
                    mediaFile.minBitrate = it.toIntOrNull() ?: 0
                }
                parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MAX_BITRATE)?.let {
                    mediaFile.maxBitrate = it.toIntOrNull() ?: 0
                }

                parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_SCALABLE)?.let {
                    mediaFile.scalable = it.toBooleanPermissive()
                }

                parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MAINTAIN_ASPECT_RATIO)?.let {
                    mediaFile.maintainAspectRatio = it.toBooleanPermissive()
                }
                mediaFile.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_API_FRAMEWORK)

                parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_FILE_SIZE)?.let {
                    mediaFile.fileSize = it.toIntOrNull() ?: 0
                }
                mediaFile.mediaType = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MEDIA_TYPE)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Trimmed so whitespace and line breaks around the element text do not end up in
                // value; a later text event overwrites an earlier one.
                mediaFile.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_MEDIA_FILE -> {
                        if (route.contains("InLine")) {
                            // The raw fields are tested for null only, so an empty delivery=""
                            // still passes this check.
                            if (delivery == null || type == null) {
                                valid = false
                            }
                            if (mediaFile.value.isEmpty()) {
                                valid = false
                            }
                            // Any type containing "audio", for example "audio/mp4", skips the size
                            // checks; "video/mp4" goes through them.
                            if (!mediaFile.type.contains("audio")) {
                                if (mediaFile.width == 0) {
                                    valid = false
                                }
                                if (mediaFile.height != null && mediaFile.height == 0) {
                                    valid = false
                                }
                                // Catches absent width or height attributes, whereas width="0" or
                                // height="0" is already caught by the zero checks above.
                                if (mediaFile.height == null || mediaFile.width == null || widthText == null || heightText == null) {
                                    valid = false
                                }
                            }
                        }
                        // Filled whether or not the media file is valid.
                        mediaFile.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
            else -> {
            }
        }
    }
}
