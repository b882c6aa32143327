package com.raltalin.lamusica.model.senzari;

import java.util.List;

/**
 * Track search response: the results, the paging info and the status.
 */
public class SearchedTrack {

    public List<TrackData> data;
    public Pagination pagination;
    public Status status;

}
