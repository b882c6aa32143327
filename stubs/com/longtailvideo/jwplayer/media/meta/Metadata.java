// Stands in for JW Player's stream metadata (JW Player SDK, not served); the stand-in player has none.
package com.longtailvideo.jwplayer.media.meta;

public class Metadata {
}
