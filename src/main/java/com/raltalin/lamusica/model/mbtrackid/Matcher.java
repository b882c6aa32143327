/*
 * Top level of a match result holding version, status and matches; getMusicBrainzId follows
 * matches, then tracks, then track, and returns null if any step is null.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Matcher {
    public String version;
    public String status;
    public MatcherMatches matches;

    public String getMusicBrainzId() {
        if(matches != null && matches.getTracks() != null && matches.getTracks().getTrack() != null) {
            return matches.getTracks().getTrack().getMusicBrainzId();
        }
        return null;
    }
}
