package com.raltalin.lamusica.network20.v1.model.content.video

/**
 * Where a video may be played; nothing reads it, so it keeps no fields.
 */
class Available
