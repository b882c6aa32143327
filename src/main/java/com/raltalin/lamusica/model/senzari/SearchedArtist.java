package com.raltalin.lamusica.model.senzari;

import java.util.List;

/**
 * Artist search response: the results, the status and the paging info.
 */
public class SearchedArtist {

    public List<ArtistData> data;
    public Status status;
    public Pagination pagination;

}
