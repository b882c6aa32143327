/*
 * One matched track, whose getMusicBrainzId returns its mbId string unchanged.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class MatchesTrack {
    public String mbId;
    public String braraTraId;

    public String getMusicBrainzId() {
        return mbId;
    }
}
