/*
 * Pairs an mbId string with a numeric braraTraId.
 */
package com.raltalin.lamusica.model.mbtrackid;

public class Match {
    public String mbId;
    public int braraTraId;
}
