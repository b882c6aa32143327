/*
 * Collects a firstFrame string and five nested image objects, one per named slot.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class VideoImage(

    var firstFrame: String,
    var featured: VideoImageFeatured,
    var thumbnail: VideoImageThumbnail,
    var landing: VideoImageLanding,
    var row: VideoImageRow,
    var card: VideoImageCard
)
