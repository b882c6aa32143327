/*
 * Holds one matched track and a braraTraId; getTrack returns that track.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class MatchesTracks {
    public MatchesTrack track;
    public String braraTraId;

    public MatchesTrack getTrack() {
        return track;
    }
}
