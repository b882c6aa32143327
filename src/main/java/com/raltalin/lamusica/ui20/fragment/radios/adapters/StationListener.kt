package com.raltalin.lamusica.ui20.fragment.radios.adapters

import com.raltalin.lamusica.model20.StationContent

/**
 * Callback to play a station.
 */
interface StationListener {
    fun playStation(stationContent: StationContent)
}
