/*
 * Builds a feedback record that pairs a track id with an action string chosen from a numeric code.
 */
package com.raltalin.lamusica.model.musicgraph;

public class MusicGraphFeedback {

    private String id;
    private String feedback;

    public MusicGraphFeedback(String trackId, int track) {
        this.id = trackId;
        // Codes 1001 to 1004 map to play, skip, unlike and like; any other code leaves feedback
        // null.
        switch (track) {
            case 1001: this.feedback = "play_song"; break;
            case 1002: this.feedback = "skip_song"; break;
            case 1003: this.feedback = "unlike_song"; break;
            case 1004: this.feedback = "like_song"; break;
            default:
                break;
        }
    }
}
