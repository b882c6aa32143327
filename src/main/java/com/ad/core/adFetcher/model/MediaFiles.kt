/*
 * Groups the media entries of a Linear. mediaFileList starts empty, while the other three lists
 * start null.
 */
package com.ad.core.adFetcher.model

class MediaFiles {
    var mediaFileList: MutableList<MediaFile> = ArrayList()
    var mezzanineList: MutableList<Mezzanine>? = null
    var interactiveCreativeFileList: MutableList<InteractiveCreativeFile>? = null
    var closedCaptionFileList: MutableList<ClosedCaptionFile>? = null
    var xmlString: String? = null
}
