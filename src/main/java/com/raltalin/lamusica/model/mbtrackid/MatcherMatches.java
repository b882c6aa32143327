/*
 * Wraps the tracks of a match result, which Matcher reads through getTracks.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class MatcherMatches {
    public MatchesTracks tracks;

    public MatchesTracks getTracks() {
        return tracks;
    }
}
