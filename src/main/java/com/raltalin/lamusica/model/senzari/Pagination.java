package com.raltalin.lamusica.model.senzari;

/**
 * Paging info from the search API: count and offset of the results.
 */
public class Pagination {

    public int count;
    public int offset;

}
