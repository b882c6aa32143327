/*
 * Bundles a chart id, track id and integer vote; all three are required and immutable.
 */
package com.raltalin.lamusica.model20

data class VoteData(val chartId: String, val trackId: String, val vote: Int)
