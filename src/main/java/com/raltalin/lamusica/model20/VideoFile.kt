package com.raltalin.lamusica.model20

/**
 * API Layers Video
 * Formatos de video
 */
data class VideoFile(
    var portrait: VideoFileObject = VideoFileObject(),
    var landscape: VideoFileObject = VideoFileObject()
)
