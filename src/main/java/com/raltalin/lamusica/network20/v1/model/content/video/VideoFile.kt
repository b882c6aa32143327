/*
 * Pairs a PortraitFile with a LandscapeFile; both properties are reassignable.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

data class VideoFile(

    var portrait: PortraitFile,
    var landscape: LandscapeFile
)
