/*
 * Holds a user's follow response: record ids plus a list of stations, each flagged as followed or
 * not.
 */
package com.raltalin.lamusica.model.musicgraph;

import java.util.List;

public class MusicGraphFollowResponse {
    public String _id;
    public String userId;
    public String __v;
    public List<UserStations> userStations;

    public class UserStations {
        public String stationId;
        public boolean isFollowed;

    }
}
