/*
 * Carries the list of Performance entries from one reply.
 */
package com.raltalin.lamusica.model.abacast;

import java.util.List;

public class PerformancesResponse {
    public List<Performance> performances;
}
